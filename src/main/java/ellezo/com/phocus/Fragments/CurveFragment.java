/*
 * Hosts the curve editor and two toggle buttons that pick which curve (foreground, background or
 * both) the user is editing. The buttons keep their on/off state in their view tags, and
 * getCurveMode turns the pair of tags into one of the three mode codes. Each toggle pushes the new
 * mode into CurveView, which swaps in the curve saved for that mode. Each released drag on the
 * curve is forwarded to the registered CurveViewListener with the normalized points and the
 * current mode.
 */
package ellezo.com.phocus.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.opencv.core.Point;

import ellezo.com.phocus.R;

public class CurveFragment extends Fragment {
    CurveView curveView;
    View rootView;
    Button backgroundButton;
    Button foregroundButton;

    /**
     * Tag values for a toggle button being on (OPEN) or off (CLOSED); animateButtons compares tags
     * with ==, so tags must be set from these same constants.
     */
    private final static String OPEN = "o";
    private final static String CLOSED = "c";

    /**
     * Mode codes shared with CurveView, which keys its saved curves on them.
     */
    public static int CURVE_MODE_ALL = 0;
    public static int CURVE_MODE_BACKGROUND = 1;
    public static int CURVE_MODE_FOREGROUND = 2;

    private int curveMode = CURVE_MODE_FOREGROUND;


    CurveViewListener curveViewListener;

    /**
     * The curve callback below calls this listener without a null check, so it must be set before
     * the user first releases a drag on the curve.
     */
    public void setCurveViewListener(CurveViewListener curveViewListener) {
        this.curveViewListener = curveViewListener;
    }

    public CurveFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_curve, container, false);
        initializeViews();

        return rootView;
    }

    private void initializeViews() {
        curveView = (CurveView)rootView.findViewById(R.id.chart);
        // Matches the starting button tags set below, where only the foreground button is on.
        curveView.setCurveMode(CURVE_MODE_FOREGROUND);
        curveView.setCurveListener(new CurveView.CurveListener() {
            @Override
            public void onMidPointChanged(Point point) {
                // Sends points scaled to 0–255 by CurveView.getPointList, together with the mode
                // derived from the button tags at release time.
                curveViewListener.onPointChanged(curveView.getPointList(),getCurveMode());
            }
        });

        backgroundButton = (Button) rootView.findViewById(R.id.backgroundButton);
        // Starting state: background off, foreground on, which getCurveMode maps to
        // CURVE_MODE_FOREGROUND.
        backgroundButton.setTag(CLOSED);
        foregroundButton = (Button) rootView.findViewById(R.id.foregroundButton);
        foregroundButton.setTag(OPEN);

        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButtons(backgroundButton);
            }
        });

        foregroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButtons(foregroundButton);
            }
        });

    }



    /**
     * Flips the tapped button's tag and background, then recomputes the mode from both tags so the
     * view restores the curve saved for the new combination.
     */
    private void animateButtons(View v){
        if (v.getTag() == CLOSED) {
            v.setTag(OPEN);
            v.setBackgroundResource(R.drawable.background_curve_active);
        } else {
            v.setTag(CLOSED);
            v.setBackgroundResource(R.drawable.background_curve_passive);
        }
        curveView.setCurveMode(getCurveMode());
    }

    /**
     * Example: background OPEN and foreground OPEN give CURVE_MODE_ALL; background OPEN alone
     * gives CURVE_MODE_BACKGROUND. When both are CLOSED no branch matches and the default
     * CURVE_MODE_ALL is returned.
     */
    private int getCurveMode(){
        int result = CURVE_MODE_ALL;
        String backgroundMode = (String) backgroundButton.getTag();
        String foregroundMode = (String) foregroundButton.getTag();
        if(backgroundMode.equals(OPEN) && foregroundMode.equals(OPEN)){
            result = CURVE_MODE_ALL;
        }
        else if(backgroundMode.equals(OPEN)){
            result = CURVE_MODE_BACKGROUND;
        }
        else if(foregroundMode.equals(OPEN)){
            result = CURVE_MODE_FOREGROUND;
        }

        return result;
    }

    public interface CurveViewListener{
        void onPointChanged(ArrayList<Point> pointsList, int mode);
    }


}
