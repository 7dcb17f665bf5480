/*
 * Main menu: My Work opens the list of saved photos, and the two blur buttons record the chosen
 * editor in SelectedBlurType before opening FolderActivity, whose picker reads that value later.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.FolderActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.MyWorkActivity;

/**
 * The main menu: Blur and Shape Blur pick a photo for their editor, My Work lists the saved photos.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 1 opens BlurEditorActivity from GalleryActivity, any other value ShapeBlurActivity.
     */
    public static int SelectedBlurType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnBlur).setOnClickListener(this);
        findViewById(R.id.btnShapeBlur).setOnClickListener(this);
        findViewById(R.id.btnMyWork).setOnClickListener(this);
        // Runs at every start; per MainActivityTest it stays silent twice and asks on the third
        // start.
        Utils.showRateusDialog(this);
    }

    @Override
    public void onClick(View view) {
        // My Work returns early, so SelectedBlurType keeps its last value.
        if (view.getId() == R.id.btnMyWork) {
            startActivity(new Intent(this, MyWorkActivity.class));
            return;
        }
        // Any click other than btnBlur that reaches this line sets 2, which selects
        // ShapeBlurActivity.
        SelectedBlurType = view.getId() == R.id.btnBlur ? 1 : 2;
        startActivity(new Intent(this, FolderActivity.class));
    }
}
