/*
 * Shows a picked photo so the user can rotate or mirror it before it is saved and handed to
 * MainActivity. onCreate loads the image in one of two ways. In tutorial mode it uses a raw
 * resource, disables the buttons and chains tap-target prompts. Otherwise it reads the "uri" or
 * "File" extra and downsamples the image to the screen size through resizeBitmap and
 * calculateInSampleSize. Rotate and mirror clicks replace the shared bitmapBig. The tick runs
 * BackgroundSave, which writes bitmapBig as a JPEG under external storage, records the path in
 * mFilePath, registers it with MediaStore and starts MainActivity. OpenCV is initialised on each
 * resume.
 */
package ellezo.com.phocus;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.victor.loading.newton.NewtonCradleLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Random;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import ellezo.com.phocus.Activities.MainActivity;
import ellezo.com.phocus.activity.FirstActivity;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class PrepareActivity extends AppCompatActivity {

    /**
     * The current edited image. Each rotate or mirror click replaces it with a new bitmap, and
     * BackgroundSave saves whatever it holds when the tick fires.
     */
    Bitmap bitmapBig;
    ImageView imageBig;

    ImageButton rotateLeft, rotateRight, tick, mirror;
    /**
     * The photo location as a string, taken from the "uri" extra or else from the "File" extra.
     */
    String uri;

    /**
     * Absolute path of the last saved JPEG. It is written on the worker thread by
     * saveToInternalStorage and read in onPostExecute, and stays null when the write fails.
     */
    String mFilePath;

    RelativeLayout newtonLayout;

    NewtonCradleLoading progressDialog;

    /**
     * True only in tutorial mode; onPostExecute uses it to decide whether the "Tutorial" type is
     * passed on to MainActivity.
     */
    boolean first_time_in_app = true;


    /**
     * OpenCV load callback; success is only logged, and any other status falls through to
     * BaseLoaderCallback's own handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i("OpenCV", "OpenCV loaded successfully");
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);

        newtonLayout = findViewById(R.id.newtonLayout);

        progressDialog = findViewById(R.id.progressDialog);
        progressDialog.setLoadingColor(getResources().getColor(R.color.colorMaskBackground));

        imageBig = findViewById(R.id.imageBig);

        rotateLeft = findViewById(R.id.rotateLeft);
        rotateRight = findViewById(R.id.rotateRight);
        tick = findViewById(R.id.tick);
        mirror = findViewById(R.id.mirrorButton);

        Intent i = getIntent();
        uri = i.getStringExtra("uri");
        // The intent type, not an extra, selects tutorial mode.
        if (Objects.equals(i.getType(), "Tutorial"))
        {
            // The buttons start disabled so only the prompt chain drives the tutorial;
            // BackgroundSave's onPostExecute is what enables them again.
            mirror.setEnabled(false);
            rotateLeft.setEnabled(false);
            rotateRight.setEnabled(false);
            tick.setEnabled(false);

            getAssetBitmap();

            // Starts the chain rotate left, rotate right, mirror, tick; the last prompt triggers
            // the save.
            showRotateLeftButton();
            first_time_in_app = true;
        }
        else
        {
            first_time_in_app = false;
            // Falls back to the "File" extra when "uri" is absent. If both are missing, or the
            // photo cannot be read, this screen closes; with no uri FirstActivity is started.
            if (uri == null) {
                String uriString = i.getStringExtra("File");
                // Parsing and converting back gives the Uri's string form, which resizeBitmap
                // parses again.
                uri = uriString == null ? null : String.valueOf(Uri.parse(uriString));
                if (uri == null) {
                        Intent startAgain = new Intent(this, FirstActivity.class);
                        Toast.makeText(this, "There is an error occured while choosing photos !", Toast.LENGTH_SHORT).show();
                        startActivity(startAgain);
                }
            }
            if (uri != null) {
                try {
                    bitmapBig = resizeBitmap(Uri.parse(uri));
                    imageBig.setImageBitmap(bitmapBig);
                } catch (IOException e) {
                    Toast.makeText(this, "Something went wrong!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            // bitmapBig is also null when decodeStream cannot decode the stream, so an unreadable
            // file closes the screen as well.
            if (bitmapBig == null) {
                finish();
            }
        }

        // Listeners are attached in both modes; in tutorial mode they have no effect until the
        // buttons are enabled.
        rotateToLeft();
        rotateToRight();
        mirrorOperation();
        tickOperation();
    }

    public void getAssetBitmap() {
        // The tutorial photo is decoded at full size, without the screen-based downsampling that
        // resizeBitmap applies; a decode failure leaves bitmapBig null.
        try (InputStream is = getResources().openRawResource(R.raw.tutorial_photo)) {
            bitmapBig = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageBig.setImageBitmap(bitmapBig);
    }

    public void mirrorOperation() {
        mirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // A negative x scale flips left to right; createBitmap shifts the result back to
                // the origin, so width and height are unchanged.
                matrix.preScale(-1.0f, 1.0f);
                bitmapBig = Bitmap.createBitmap(bitmapBig, 0, 0, bitmapBig.getWidth(), bitmapBig.getHeight(), matrix, true);
                imageBig.setImageBitmap(bitmapBig);
            }
        });
    }

    public void rotateToLeft(){
        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // Rotating by 90 degrees swaps width and height; the filter flag in createBitmap
                // smooths the resampling.
                matrix.postRotate(90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapBig, 0, 0, bitmapBig.getWidth(), bitmapBig.getHeight(), matrix, true);
                bitmapBig = rotatedBitmap;
                imageBig.setImageBitmap(rotatedBitmap);
            }
        });
    }

    public void rotateToRight(){
        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                // Same as rotateToLeft but with the opposite sign, so one press of each returns
                // the original orientation.
                matrix.postRotate(-90);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapBig, 0, 0, bitmapBig.getWidth(), bitmapBig.getHeight(), matrix, true);
                bitmapBig = rotatedBitmap;
                imageBig.setImageBitmap(rotatedBitmap);
            }
        });
    }

    public void tickOperation() {
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is needed on each click because an AsyncTask instance can only be
                // executed once.
                new BackgroundSave().execute();
            }
        });
    }

    public void showRotateLeftButton(){
        // Show rotate left button
        new MaterialTapTargetPrompt.Builder(PrepareActivity.this)
                .setTarget(rotateLeft)
                .setPrimaryText(getResources().getString(R.string.showRotateRightButtonPrimary))
                .setBackButtonDismissEnabled(false)
                .setBackgroundColour(getResources().getColor(R.color.black))
                .setSecondaryText(getResources().getString(R.string.showRotateRightButtonSecondary))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // State 3 or state 6 moves on to the rotate-right prompt, so the chain
                        // continues either way.
                        if (state == 3) {
                            // User has pressed the prompt target
                            showRotateRightButton();
                        } else if (state == 6) {
                            showRotateRightButton();
                        }
                    }
                }).show();
    }

    public void showRotateRightButton(){
        new MaterialTapTargetPrompt.Builder(PrepareActivity.this)
                .setTarget(rotateRight)
                .setPrimaryText(getResources().getString(R.string.showRotateLeftButtonPrimary))
                .setBackButtonDismissEnabled(false)
                .setBackgroundColour(getResources().getColor(R.color.black))
                .setSecondaryText(getResources().getString(R.string.showRotateLeftSecondary))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // Either state 3 or state 6 advances to the mirror prompt.
                        if (state == 3) {
                            // User has pressed the prompt target
                            showMirrorButton();
                        } else if (state == 6) {
                            showMirrorButton();
                        }
                    }
                })
                .show();
    }

    public void showMirrorButton(){
        new MaterialTapTargetPrompt.Builder(PrepareActivity.this)
                .setTarget(mirror)
                .setPrimaryText(getResources().getString(R.string.showMirrorButtonPrimary))
                .setBackButtonDismissEnabled(false)
                .setBackgroundColour(getResources().getColor(R.color.black))
                .setSecondaryText(getResources().getString(R.string.showMirrorButtonSecondary))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // Either state 3 or state 6 advances to the tick prompt, the last in the
                        // chain.
                        if (state == 3) {
                            // User has pressed the prompt target
                            showTickButton();
                        } else if (state == 6) {
                            showTickButton();
                        }
                    }
                })
                .show();
    }

    /**
     * Auto-dismiss is off, so this prompt stays on screen, and only state 3 starts the save; there
     * is no further prompt.
     */
    public void showTickButton(){
        new MaterialTapTargetPrompt.Builder(PrepareActivity.this)
                .setTarget(tick)
                .setPrimaryText(getResources().getString(R.string.showTickButtonPrimary))
                .setBackButtonDismissEnabled(false)
                .setAutoDismiss(false)
                .setBackgroundColour(getResources().getColor(R.color.black))
                .setSecondaryText(getResources().getString(R.string.showTickButtonSecondary))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        if (state == 3) {
                            // User has pressed the prompt target
                            new BackgroundSave().execute();
                        }
                    }
                })
                .show();
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // initDebug looks for OpenCV bundled in the app; when it is absent, initAsync loads
        // version "3.3.0" through OpenCV Manager and reports to mLoaderCallback. Otherwise the
        // callback is invoked directly with SUCCESS, so both paths reach onManagerConnected. This
        // runs on every resume.
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.3.0", this, mLoaderCallback);
        } else {
            Log.d("OpenCV", "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    public Bitmap resizeBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The stream
        // is opened a second time below because this one has been consumed and closed.
        options.inJustDecodeBounds = true;
        try (InputStream bounds = getContentResolver().openInputStream(uri)) {
            BitmapFactory
                    .decodeStream(bounds, null, options);
        }

        // The display size is the target the sample size is computed against.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        System.out.println("display width = " + screenWidth + " display height = " + screenHeight);

        int inSampleSize = calculateInSampleSize(options, screenWidth, screenHeight);
        System.out.println("inSampleSize = " + inSampleSize);

        // decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        // The second pass decodes real pixels at 1/inSampleSize of each dimension and returns null
        // if the data is not a decodable image.
        options.inJustDecodeBounds = false;

        try (InputStream pixels = getContentResolver().openInputStream(uri)) {
            return BitmapFactory
                    .decodeStream(pixels, null, options);
        }
    }

    /**
     * Returns a power of two. It stays 1 unless both dimensions exceed the screen. Example: a
     * 4000x3000 image on a 1080x1920 screen gives halves of 2000 and 1500; at 1, 2000 >= 1080
     * doubles it to 2; at 2, 1000 < 1080 and 750 < 1920 stop the loop, so the result is 2 and the
     * decode is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int screenWidth, int screenHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        System.out.println("outHeight = " + options.outHeight + " outWidth = " + options.outWidth);
        if (height > screenHeight && width > screenWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both half dimensions drop below the requested height and width.
            while ((halfHeight / inSampleSize) >= screenHeight
                    || (halfWidth / inSampleSize) >= screenWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Saves bitmapBig off the main thread, then opens MainActivity with the saved file as the
     * intent data, which MainActivity reads.
     */
    private class BackgroundSave extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the worker thread. AsyncTask calls onPostExecute on the UI thread only after
            // this returns, so mFilePath is set by then.
            saveToInternalStorage(bitmapBig);
            return null;
        }

        /**
         * Runs on the UI thread before the save starts.
         */
        @Override
        protected void onPreExecute()
        {
            // Shows progress dialog
            newtonLayout.setVisibility(View.VISIBLE);
            progressDialog.start();

            // Disable the button click while saving
            mirror.setEnabled(false);
            rotateLeft.setEnabled(false);
            rotateRight.setEnabled(false);
            tick.setEnabled(false);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Dismiss the progress dialog after saving
            progressDialog.stop();
            newtonLayout.setVisibility(View.INVISIBLE);

            // Re-enable the button after the content is saved
            mirror.setEnabled(true);
            rotateLeft.setEnabled(true);
            rotateRight.setEnabled(true);
            tick.setEnabled(true);

            // The "Tutorial" type is forwarded so MainActivity continues the tutorial. mFilePath
            // is only set when the write succeeded, so a failed save shows the error and stays.
            if (mFilePath == null)
            {
                Toast.makeText(PrepareActivity.this, "Something went wrong!", Toast.LENGTH_LONG).show();
            }
            else if(first_time_in_app)
            {
                Intent i = new Intent(PrepareActivity.this, MainActivity.class);
                i.setType("Tutorial");
                Uri sUri = Uri.parse(mFilePath);
                System.out.println("sUri = " + sUri.toString());
                i.setDataAndType(Uri.fromFile(new File(mFilePath)), i.getType());
                startActivity(i);
            }
            else
            {
                Intent i = new Intent(PrepareActivity.this, MainActivity.class);
                Uri sUri = Uri.parse(mFilePath);
                System.out.println("sUri = " + sUri.toString());
                // The type is never set in this branch, so i.getType() is null and the intent
                // carries only the data Uri.
                i.setDataAndType(Uri.fromFile(new File(mFilePath)), i.getType());
                startActivity(i);
            }

            super.onPostExecute(aVoid);
        }
    }

    private void saveToInternalStorage(Bitmap bitmapImage) {
        // Cleared first so that a failed write leaves null rather than the path of an earlier
        // save.
        mFilePath = null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bytes);
        //Create folder in external storage
        String root = Environment.getExternalStorageDirectory().toString();
        System.out.println(root);
        // mkdirs creates both the Phocus and Original folders when they are missing; its result is
        // not checked.
        File myDir = new File(root + "/Phocus/" + "Original");
        myDir.mkdirs();

        // Generate a random file name under external storage, drawing again while it is taken
        String fname = "Image-" + new Random().nextInt(10000)+ ".jpg";
        // Names draw from 0 to 9999, and the loop draws again until the name is free in this
        // folder.
        File file = new File(myDir, fname);
        while (file.exists())
        {
            fname = "Image-" + new Random().nextInt(10000)+ ".jpg";
            file = new File(myDir, fname);
        }
        try{
            FileOutputStream out = new FileOutputStream(file);

            // Write bitmap data to storage
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            // The stream is closed before mFilePath is set, so the path is only recorded once the
            // JPEG data (quality 90) has been flushed and closed without an exception.
            out.close();

            // The path is recorded before the gallery insert, so a failing insert is caught below
            // but the path stays set and onPostExecute still opens MainActivity.
            mFilePath = myDir.toString() + "/" + fname;

            // Add image to gallery
            addImageToGallery(mFilePath, PrepareActivity.this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Inserts a row into MediaStore's external images table pointing at the file path, with the
     * JPEG MIME type and the current time as date taken.
     */
    public static void addImageToGallery(final String filePath, final Context context)
    {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
