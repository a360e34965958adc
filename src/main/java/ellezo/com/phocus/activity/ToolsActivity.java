/*
 * Builds the tools list at runtime from three resource arrays. initialize reads titles,
 * descriptions and icon ids into parallel lists. createToolUI then adds one ToolView per icon to
 * llTools, pairing the entries of the three lists by index.
 */
package ellezo.com.phocus.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import ellezo.com.phocus.R;
import ellezo.com.phocus.ToolView;

public class ToolsActivity extends AppCompatActivity {
    LinearLayout llTools;

    ArrayList<Integer> drawableIDs = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> descriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        initialize();
    }

    private void initialize() {
        llTools = (LinearLayout) findViewById(R.id.ll_tools);

        // These three loads must run before createToolUI, which reads the lists they fill.
        getTitles();
        getDescriptions();
        getIcons();

        createToolUI();
    }

    private void getTitles() {
        String[] titlesArray = getResources().getStringArray(R.array.tool_titles);
        this.titles.addAll(Arrays.asList(titlesArray));
    }

    private void getDescriptions() {
        String[] descriptionsArray = getResources().getStringArray(R.array.tool_descriptions);
        this.descriptions.addAll(Arrays.asList(descriptionsArray));
    }

    private void getIcons() {
        TypedArray icons = getResources().obtainTypedArray(R.array.icons);
        int iconsLength = icons.length();
        for (int i = 0; i < iconsLength; ++i) {
            // getResourceId returns the default 0 when an entry is not a resource reference.
            int id = icons.getResourceId(i, 0);
            this.drawableIDs.add(id);
        }
        // recycle releases the TypedArray for reuse, so it must come after every read from it.
        icons.recycle();
    }

    private void createToolUI() {
        // The loop count comes from the icon list, so tool_titles and tool_descriptions need at
        // least as many entries as there are icons. Entry i of each array must describe the same
        // tool.
        for (int i = 0; i < this.drawableIDs.size(); i++) {
            String title = this.titles.get(i);
            String description = this.descriptions.get(i);
            Integer drawableId = this.drawableIDs.get(i);

            ToolView toolView = new ToolView(ToolsActivity.this);
            toolView.setTitle(title);
            toolView.setDescription(description);
            toolView.setDrawableId(drawableId);

            llTools.addView(toolView);
        }
    }

}
