/*
 * Lets the user lay text and image stickers over a picture given by file path, then saves the
 * combined frame as a JPEG. onCreate decodes the picture, loads ads, binds views and wires clicks,
 * and onWindowFocusChanged sizes the picture and the sticker layer from the passed height and
 * width. Text is composed in a full-screen dialog on tvMainText, drawn to a bitmap, cropped to its
 * visible pixels and added to flSticker as a StickerView; asset stickers are added the same way.
 * mCurrentView marks the one sticker in edit mode, and mViews keeps the stacking list. Saving goes
 * through a name dialog, then through an interstitial ad whose close callback resumes the save, or
 * straight to SaveImageTask, which captures flMain, writes the file, starts media scanning and
 * opens ShareActivity.
 */
package com.dradalio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nortario.jalverix2018.R;
import com.jalverix.viewimage.ShareActivity;
import com.dradalio.adapter.FontPatternAdapter;
import com.dradalio.adapter.FontStyleAdapter;
import com.dradalio.adapter.StickerAdapter;
import com.dradalio.sticker.StickerView;
import com.dradalio.utils.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddTextAndStickerActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * This activity as a Context, used for toasts, colors and the color picker dialogs.
     */
    final Context context = this;
    /**
     * Horizontal lists for font and pattern thumbnails. They are looked up again in each new text
     * dialog, so they always refer to the latest dialog.
     */
    HorizontalListView hlTextStyle, hlTextPattern;
    /**
     * Picture decoded from the intent path in onCreate and shown in imgEditStickerText.
     * BitmapFactory.decodeFile gives null when the file can't be decoded.
     */
    Bitmap bmpTemp;
    private Toolbar tb_text_sticker;
    /**
     * Font file names under the assets folder fonts/. A click at position i in the style list
     * loads fonts[i], so the order here is the order shown.
     */
    String[] fonts = {"ROBOTO-REGULAR.TTF", "font1.ttf", "font2.ttf", "font3.ttf", "font4.TTF", "font5.ttf",
            "font6.TTF", "font7.ttf", "font8.ttf", "font9.ttf", "font10.TTF", "font11.ttf", "font12.ttf", "font14.TTF",
            "font16.TTF", "font17.ttf", "font18.ttf", "font19.ttf", "font20.ttf", "font21.ttf"};
    /**
     * Full-size drawables used as the text fill shader. Entry i pairs with thumb_pattern[i], and
     * entry 0 is the plain fill.
     */
    int[] pattern = {R.drawable.plain, R.drawable.pattern_01, R.drawable.pattern_02,
            R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05,
            R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08,
            R.drawable.pattern_09, R.drawable.pattern_10};
    /**
     * Thumbnails shown by FontPatternAdapter. The click position in that list indexes pattern, so
     * both arrays must keep the same length (11) and order.
     */
    int[] thumb_pattern = {R.drawable.ic_panel_none,
            R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02,
            R.drawable.thumb_pattern_03, R.drawable.thumb_pattern_04,
            R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06,
            R.drawable.thumb_pattern_07, R.drawable.thumb_pattern_08,
            R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10};
    private LinearLayout llSticker, llText;
    /**
     * The views from here through the tool labels belong to the text dialog and are reassigned
     * each time addText builds a new dialog.
     */
    EditText edtText;
    RelativeLayout rlAddText, rlMainImage, rlTextPatternList, rlTextStyleList, rlTextSize, rlTextOuter;
    private ImageView imgEditStickerText;
    TextView tvMainText;
    private ImageView imgBack;
    TextView tvDone;
    SeekBar skbTextSize, skbTextStock, skbTextShadow;
    private ImageView imgBtnAddTextDone, ivColorForStroke, imgTextColor, imgTextSize, imgTextStyle,
            imgTextPattern, imgTextOuter;
    private LinearLayout ll_TextSize, ll_TextOuter, ll_TextColor, ll_TextStyle, ll_TextPattern;
    private TextView tvTextSize, tvTextOuter, tvTextColor, tvTextStyle, tvTextPattern;
    private Dialog mDialog;
    /**
     * Last text committed with loadTextDone. addTextView writes it back to the preview after each
     * color, font or pattern change.
     */
    private String text = "";
    /**
     * Set to 101 by loadSaveImage. The interstitial close listener checks this value to decide
     * whether a save is pending.
     */
    int id;
    /**
     * Read from the "hw" extra. onWindowFocusChanged uses index 0 as height and index 1 as width.
     */
    int[] imageHW;
    /**
     * Shadow radius and offsets passed to addTextView. None of the methods here assign them, so
     * they keep their initial 0.
     */
    float dx = 0, dy = 0, radious = 0, angle = 0;
    /**
     * The sticker currently in edit mode, or null until the first sticker is added.
     */
    private StickerView mCurrentView;
    /**
     * Sticker views in stacking order. Each add appends, each delete removes, and onTop moves one
     * to the end.
     */
    private ArrayList<View> mViews;
    /**
     * Asset paths, each prefixed with its category folder. addStickerView indexes this array by
     * grid position, so it must match the adapter currently on the grid.
     */
    private String[] stickerlist;
    private StickerAdapter stickerAdapter;
    private ImageView btnSticker, btnText;
    private FrameLayout flSticker, flMain;
    /**
     * Color for the stroke and shadow seek bars. addText resets it to colorPrimary and
     * loadColorForStroke replaces it.
     */
    int strokeColor;
    /**
     * Shared with cacheBitmap. Every loadBitmapFromView call overwrites both.
     */
    private static Canvas cacheCanvas;
    private static Bitmap cacheBitmap;
    /**
     * Path of the picture being edited, taken from the "imagePath" extra.
     */
    String savedImagePath;
    /**
     * File name typed in the save dialog. It is used as a child of the save folder.
     */
    String finalImageSavePath;
    Typeface type;
    BaseAdapter fontStyleAdapter, fontPatternAdapter;
    /**
     * Index of the highlighted font, restored into each new FontStyleAdapter. The dialog's dismiss
     * listener resets it and patternSelectPos to 0.
     */
    public static int styleSelectPos = 0;
    public static int patternSelectPos = 0;

    /*
     * Sets the layout and loads the image passed in the intent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views can only be looked up after setContentView, so it must come first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_and_sticker);

        Intent i = getIntent();
        // The launching intent must carry extras. getExtras() returns null when there are none,
        // and the call here would then fail.
        savedImagePath = i.getExtras().getString("imagePath");
        bmpTemp = BitmapFactory.decodeFile(savedImagePath);

        // The array must hold at least two values, because onWindowFocusChanged reads indexes 0
        // and 1.
        imageHW = i.getExtras().getIntArray("hw");

        // bindView must run before addListner because the listeners attach to the views it finds.
        // init must run before any sticker is added, since it creates mViews.
        loadAd();
        bindView();
        init();
        addListner();
    }

    /*
     * Binds all views to their fields.
     */
    private void bindView() {
        // The toolbar is walked before setSupportActionBar, and each TextView child (such as the
        // title view) gets the header font from Global.
        tb_text_sticker = findViewById(R.id.tb_text_sticker);
        for (int i = 0; i < tb_text_sticker.getChildCount(); i++) {
            Log.d("QQQ", "Child IDX = " + i);
            View v = tb_text_sticker.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                Log.d("QQQ", "Child IDX = " + i + " TEXT = >" + tv.getText() + "<");
                Global.setHeaderFont(getApplicationContext(), tv);
            }
        }
        // The toolbar becomes the action bar, so onCreateOptionsMenu and onOptionsItemSelected
        // serve it.
        setSupportActionBar(tb_text_sticker);

        imgEditStickerText = findViewById(R.id.imgEditStickerText);
        // If bmpTemp is null, the image view shows nothing.
        imgEditStickerText.setImageBitmap(bmpTemp);
        btnSticker = findViewById(R.id.btnSticker);
        btnText = findViewById(R.id.btnText);
        flSticker = findViewById(R.id.flSticker);
        flMain = findViewById(R.id.flMain);
        llSticker = findViewById(R.id.llSticker);
        llText = findViewById(R.id.llText);
    }

    /*
     * Called in onCreate before the click listeners are set.
     */
    private void init() {
        // Both sticker paths append to this list, so it must exist before the first click.
        mViews = new ArrayList<View>();
    }

    /*
     * Called in onCreate after init.
     */
    private void addListner() {
        // Each of the two pairs, the buttons and the layouts, leads to the same action in onClick,
        // and a tap on flMain turns off edit mode.
        btnSticker.setOnClickListener(this);
        btnText.setOnClickListener(this);
        flMain.setOnClickListener(this);
        llSticker.setOnClickListener(this);
        llText.setOnClickListener(this);
    }

    /**
     * Runs on every focus change, whether focus is gained or lost, and applies the same size each
     * time. FrameLayout.LayoutParams takes width then height. For example, hw {1080, 720} gives a
     * view 720 wide and 1080 tall, centered.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        FrameLayout.LayoutParams layoutParamsImage = new FrameLayout.LayoutParams(imageHW[1],
                imageHW[0]);
        layoutParamsImage.gravity = Gravity.CENTER;
        imgEditStickerText.setLayoutParams(layoutParamsImage);
        // The sticker layer gets the same size and position as the picture, so stickers line up
        // over it and the save capture covers both.
        flSticker.setLayoutParams(layoutParamsImage);
        imgEditStickerText.requestLayout();
        flSticker.requestLayout();
    }

    /**
     * Builds the file-name dialog. Confirming stores the name and starts loadSaveImage, and
     * cancelling only closes the dialog.
     */
    public void customeSaveDialog() {
        final Dialog saveDialog = new Dialog(AddTextAndStickerActivity.this, R.style.MyDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_save_dialog_layout, null);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(dialogView);
        final EditText edtImageName = dialogView.findViewById(R.id.edt_file_name);
        // The suggested name uses the current time in milliseconds, so each new suggestion differs
        // from the last.
        edtImageName.setText("Img_" + System.currentTimeMillis() + ".jpg");
        // Places the cursor after the suggested text so the user can edit it at once.
        edtImageName.setSelection(edtImageName.getText().length());
        Button btnYes = dialogView.findViewById(R.id.btn_yes);
        Button btnCancle = dialogView.findViewById(R.id.btn_cancle);
        btnYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                // The text is used as typed as the file name inside the save folder.
                finalImageSavePath = edtImageName.getText().toString();
                // Edit mode is turned off before capture so that no sticker is drawn in its edit
                // state in the saved frame.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                loadSaveImage();

            }
        });
        btnCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveDialog.dismiss();

            }
        });
        saveDialog.show();
    }

    /**
     * The save item shows a text action view. Its own click listener opens the save dialog, and so
     * does the action_save case in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_text_sticker, menu);

        // The cast requires the menu resource to give action_save an action view of this type.
        AppCompatTextView tvSave = (AppCompatTextView) MenuItemCompat.getActionView(menu.findItem(R.id.action_save));
        tvSave.setText(getString(R.string.save));
        tvSave.setGravity(Gravity.CENTER);
        tvSave.setPadding(0, 0, (int) getResources().getDimension(R.dimen.value_10), 0);
        tvSave.setTextColor(ContextCompat.getColor(AddTextAndStickerActivity.this, R.color.app_text_color));
        tvSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                customeSaveDialog();

            }
        });
        // Returning true shows the menu.
        return true;
    }

    /**
     * The home arrow behaves like the back key. The method returns true for every item, including
     * ids it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                customeSaveDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /*
     * Handles the click events of this activity.
     */
    @Override
    public void onClick(View view) {

        // Each sticker control opens the sticker picker, each text control opens the text dialog,
        // and a tap on flMain turns off edit mode.
        switch (view.getId()) {
            case R.id.btnSticker:
            case R.id.llSticker:
                showStickerDialog();
                break;
            case R.id.btnText:
            case R.id.llText:
                addText();
                break;
            case R.id.flMain:
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the last cropped text bitmap made by loadTextSave.
     */
    public static Bitmap txtBitmap;

    /**
     * Wraps a text bitmap in a StickerView, places it in flSticker, adds it to mViews and makes it
     * the one sticker in edit mode.
     */
    private void addTextStickerView(final Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);

        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position != mViews.size() - 1) {
                    View stickerTemp = mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                }
            }
        });
        // Each sticker fills the whole sticker layer, so it can be drawn anywhere over the
        // picture.
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // mViews keeps stickers in the order they were added; onTop moves a sticker to its end.
        mViews.add(stickerView);
        // The new sticker takes edit mode from the previous one.
        setCurrentEdit(stickerView);
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is cleared before the new one is
     * marked.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /*
     * Opens the text dialog where the text is written and styled before it is added to the image as a sticker.
     */
    protected void addText() {

        // custom dialog
        mDialog = new Dialog(AddTextAndStickerActivity.this, R.style.AppTheme);
        // A new dialog is built on every call, and every dialog view field is rebound to it, so
        // state from an earlier dialog does not carry over.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With ADJUST_PAN the window pans to keep the focused field visible when the keyboard
        // appears, rather than resizing.
        mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mDialog.setContentView(R.layout.dialog_text);

        // custom dialog text box
        tvMainText = mDialog.findViewById(R.id.tvMainText);

        rlAddText = mDialog.findViewById(R.id.rlAddText);

        imgBack = mDialog.findViewById(R.id.imgBack);
        tvDone = mDialog.findViewById(R.id.tvDone);
        imgBtnAddTextDone = mDialog.findViewById(R.id.imgBtnAddTextDone);

        ivColorForStroke = mDialog.findViewById(R.id.ivColorForStroke);

        imgTextColor = mDialog.findViewById(R.id.imgTextColor);
        imgTextSize = mDialog.findViewById(R.id.imgTextSize);
        imgTextStyle = mDialog.findViewById(R.id.imgTextStyle);

        imgTextPattern = mDialog.findViewById(R.id.imgTextPattern);
        imgTextOuter = mDialog.findViewById(R.id.imgTextOuter);

        skbTextSize = mDialog.findViewById(R.id.skbTextSize);
        skbTextStock = mDialog.findViewById(R.id.skbTextStock);
        skbTextShadow = mDialog.findViewById(R.id.skbTextShadow);

        hlTextPattern = mDialog
                .findViewById(R.id.hlTextPattern);
        hlTextStyle = mDialog
                .findViewById(R.id.hlTextStyle);
        rlTextSize = mDialog.findViewById(R.id.rlFontSize);
        rlTextStyleList = mDialog
                .findViewById(R.id.rlFontStyleList);
        rlTextPatternList = mDialog
                .findViewById(R.id.rlFontPatternList);

        rlTextOuter = mDialog.findViewById(R.id.rlTextOuter);

        edtText = mDialog.findViewById(R.id.edtText);
        // Focus goes to the text field so typing can start at once.
        edtText.requestFocus();

        // Each new dialog starts with colorPrimary for stroke and shadow, matching the initial
        // color of the stroke color picker.
        strokeColor = ContextCompat.getColor(context, R.color.colorPrimary);

        ll_TextOuter = mDialog.findViewById(R.id.ll_TextOuter);
        ll_TextPattern = mDialog
                .findViewById(R.id.ll_TextPattern);
        ll_TextStyle = mDialog.findViewById(R.id.ll_TextStyle);
        ll_TextSize = mDialog.findViewById(R.id.ll_TextSize);
        ll_TextColor = mDialog.findViewById(R.id.ll_TextColor);

        tvTextColor = mDialog.findViewById(R.id.tvTextColor);
        tvTextSize = mDialog.findViewById(R.id.tvTextSize);
        tvTextStyle = mDialog.findViewById(R.id.tvTextStyle);
        tvTextPattern = mDialog.findViewById(R.id.tvTextPattern);
        tvTextOuter = mDialog.findViewById(R.id.tvTextOuter);

        // The back arrow closes the dialog without adding a sticker.
        imgBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // custom dialog open with texteditor
        if (rlAddText.getVisibility() == View.GONE) {
            // Runs only when the layout starts with the editor hidden. The preview is hidden and
            // the editor shown. Two startAnimation calls in a row leave push_up_in as the running
            // animation.
            tvMainText.setVisibility(View.GONE);
            rlAddText.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.push_up_out));
            rlAddText.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.push_up_in));
            rlAddText.setVisibility(View.VISIBLE);

            // Copies the preview text into the editor, so editing resumes from the current text.
            edtText.setText(tvMainText.getText());
        }

        // Tapping the preview reopens the editor under the same condition as when the dialog
        // opens.
        tvMainText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rlAddText.getVisibility() == View.GONE) {
                    tvMainText.setVisibility(View.GONE);
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.push_up_out));
                    rlAddText.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.push_up_in));
                    rlAddText.setVisibility(View.VISIBLE);

                    edtText.setText(tvMainText.getText());
                }
            }
        });

        // A double tap makes the detector report the touch as handled, so it is consumed. Other
        // touches return false and still reach the click listener.
        GestureDetector gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {

                    public boolean onDoubleTap(MotionEvent e) {
                        return true;
                    }
                });
        tvMainText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // to add the text to the textview.
        imgBtnAddTextDone.setOnClickListener(new OnClickListener() {

            // Commits the typed text to the preview.
            @Override
            public void onClick(View v) {

                loadTextDone();

            }

        });

        // Each of the five tools binds one listener to both its layout and its label, so a tap on
        // either opens the same panel.
        View.OnClickListener loadTextColor = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTextColorPicker();
            }
        };
        ll_TextColor.setOnClickListener(loadTextColor);

        tvTextColor.setOnClickListener(loadTextColor);

        View.OnClickListener loadTextStyle = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTextStyle();
            }
        };
        ll_TextStyle.setOnClickListener(loadTextStyle);
        tvTextStyle.setOnClickListener(loadTextStyle);

        View.OnClickListener loadTextPattern = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTextPattern();
            }
        };
        ll_TextPattern.setOnClickListener(loadTextPattern);
        tvTextPattern.setOnClickListener(loadTextPattern);

        View.OnClickListener loadTextSize = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTextSize();
            }
        };
        ll_TextSize.setOnClickListener(loadTextSize);
        tvTextSize.setOnClickListener(loadTextSize);

        View.OnClickListener loadTextOuter = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTextOuter();
            }
        };
        ll_TextOuter.setOnClickListener(loadTextOuter);
        tvTextOuter.setOnClickListener(loadTextOuter);

        // Opens a picker for the color used by the stroke and shadow bars.
        ivColorForStroke.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadColorForStroke();

            }
        });

        // The progress is set before the listener is attached, so the preview size stays unchanged
        // until the user moves the bar.
        skbTextSize.setProgress(10);

        skbTextSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The size is progress plus 30 in sp, since setTextSize(float) uses sp. For
                // example, progress 10 gives 40 sp and progress 0 gives 30 sp.
                textSize = progress + 30;
                tvMainText.setTextSize(textSize);
            }
        });

        skbTextStock.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                Log.d("tag111", "Progress of Stroke : " + progress);
                // The stroke is a shadow centered on the glyphs with a blur radius equal to
                // progress. A TextView has only one shadow layer, so this replaces any shadow set
                // by the shadow bar, and the shadow bar replaces this.
                tvMainText.setShadowLayer(progress, 0, 0, strokeColor);
            }
        });

        // Set before the listener is attached, so it does not change the preview. Progress 15 is
        // where the bar starts for the user.
        skbTextShadow.setProgress(15);

        skbTextShadow.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is shifted by 10 so the bar runs both ways. Progress 15 gives an offset
                // of (5, 5) down and right, and progress 0 gives (-10, -10) up and left. The blur
                // radius stays at 2.
                int shadowSize = progress - 10;
                Log.d("tag111", "Progress Of Shadow : " + shadowSize);
                tvMainText.setShadowLayer(2, shadowSize, shadowSize,
                        strokeColor);
            }
        });

        // to save the textview
        tvMainText.setDrawingCacheEnabled(true);
        // The drawing cache enabled just above is what loadTextSave reads when the user finishes.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTextSave();
            }
        });
        // custom dialog show
        mDialog.show();

        // The back key closes the dialog only on release of a press that was not canceled.
        // Returning false for other keys lets them be handled normally.
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean consumed = false;

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    mDialog.dismiss();
                    consumed = true;
                }

                return consumed;
            }
        });

        // Each dismiss resets the highlighted font and pattern, so the next dialog starts at index
        // 0 in both lists.
        mDialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                styleSelectPos = 0;
                patternSelectPos = 0;
            }
        });

    }

    /*
     * Puts the text written in the dialog box into the preview text view.
     */
    private void loadTextDone() {
        // The keyboard is hidden 100 ms later, whichever branch follows.
        closeInput(edtText);

        // The check is for an exactly empty string, so whitespace passes here. loadTextSave trims
        // before its own check.
        if (edtText.getText().toString().equals("")) {
            Toast.makeText(context, "add text first", Toast.LENGTH_SHORT).show();
        } else {
            tvMainText.setVisibility(View.VISIBLE);
            text = edtText.getText().toString();
            // addTextView also resets the shadow layer from radious, dx and dy.
            addTextView(text, radious, dx, dy);

            // Hiding the editor satisfies the check in the five tools, which need rlAddText to be
            // GONE.
            rlAddText.setVisibility(View.GONE);

            rlAddText.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.push_up_in));
            rlAddText.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.push_up_out));
        }
        // The editor is cleared in both branches.
        edtText.setText("");
    }

    /*
     * Lets the user pick the color of the text.
     */
    private void loadTextColorPicker() {
        // Every tool needs text in the preview and the editor hidden. Otherwise it shows a toast
        // and does nothing.
        if (!tvMainText.getText().toString().equalsIgnoreCase("") && rlAddText.getVisibility() == View.GONE) {
            // Picking a color needs no detail panel, so all four panels are hidden, and only the
            // color tab and label are marked as pressed.
            rlTextOuter.setVisibility(View.GONE);
            rlTextPatternList.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.GONE);
            rlTextStyleList.setVisibility(View.GONE);
            ll_TextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            tvTextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));

            // The picker starts at white with a flower wheel at density 12. Only the ok button
            // applies a color, so the live selection callback is empty.
            ColorPickerDialogBuilder
                    .with(context, R.style.AppAlertDialog)
                    .setTitle("Choose color")
                    .initialColor(getResources().getColor(R.color.white)).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {

                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    }).setPositiveButton("ok", new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    // A paint shader overrides the text color, so any pattern fill is removed
                    // first for the chosen color to show.
                    tvMainText.getPaint().setShader(null);
                    tvMainText.setTextColor(selectedColor);
                    // Writes the text back, which also resets the shadow layer through
                    // addTextView.
                    addTextView(text, radious, dx, dy);
                }
            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).build().show();
        } else {
            Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Shows the list of fonts and applies the chosen one to the text.
     */
    private void loadTextStyle() {
        // Shows the font list, slides it in, marks the style tab, and builds a fresh adapter with
        // the saved selection highlighted.
        if (!tvMainText.getText().toString().equalsIgnoreCase("") && rlAddText.getVisibility() == View.GONE) {
            rlTextOuter.setVisibility(View.GONE);
            rlTextPatternList.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.GONE);
            rlTextStyleList.setVisibility(View.VISIBLE);

            // The slide starts as far below as the panel's height at call time.
            openDetailAnimation(rlTextStyleList, hlTextStyle);

            ll_TextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            ll_TextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            tvTextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));

            fontStyleAdapter = new FontStyleAdapter(this, fonts);
            ((FontStyleAdapter) fontStyleAdapter).selected_itm = styleSelectPos;
            hlTextStyle.setAdapter(fontStyleAdapter);
            hlTextStyle.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    styleSelectPos = position;
                    // Loads assets/fonts/ followed by the chosen name. The adapter is then updated
                    // so it highlights the same position.
                    type = Typeface.createFromAsset(getAssets(), "fonts/" + fonts[position]);
                    tvMainText.setTypeface(type);
                    addTextView(text, radious, dx, dy);
                    ((FontStyleAdapter) fontStyleAdapter).selected_itm = position;
                    fontStyleAdapter.notifyDataSetChanged();
                }
            });
        } else {
            Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Shows the list of patterns and fills the text with the chosen one.
     */
    private void loadTextPattern() {
        // Shows the pattern thumbnails. A click fills the text with the full-size pattern at the
        // same index.
        if (!tvMainText.getText().toString().equalsIgnoreCase("") && rlAddText.getVisibility() == View.GONE) {
            rlTextOuter.setVisibility(View.GONE);
            rlTextPatternList.setVisibility(View.VISIBLE);
            rlTextSize.setVisibility(View.GONE);
            rlTextStyleList.setVisibility(View.GONE);

            openDetailAnimation(rlTextPatternList, hlTextPattern);

            ll_TextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            ll_TextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            tvTextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));

            fontPatternAdapter = new FontPatternAdapter(this, thumb_pattern);
            ((FontPatternAdapter) fontPatternAdapter).selected_itm = patternSelectPos;
            hlTextPattern.setAdapter(fontPatternAdapter);
            hlTextPattern.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    patternSelectPos = position;
                    // The pattern is decoded again on each click and tiled with REPEAT in both
                    // directions across the glyphs. It stays until a color is picked, which clears
                    // the shader.
                    tvMainText.getPaint().setShader(
                            new BitmapShader(BitmapFactory.decodeResource(getResources(), pattern[position]),
                                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                    addTextView(text, radious, dx, dy);
                    ((FontPatternAdapter) fontPatternAdapter).selected_itm = position;
                    fontPatternAdapter.notifyDataSetChanged();
                }
            });
        } else {
            Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the size panel. The size bar itself is what slides in.
     */
    private void loadTextSize() {
        if (!tvMainText.getText().toString().equalsIgnoreCase("") && rlAddText.getVisibility() == View.GONE) {
            rlTextOuter.setVisibility(View.GONE);
            rlTextPatternList.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.VISIBLE);
            rlTextStyleList.setVisibility(View.GONE);

            openDetailAnimation(rlTextSize, skbTextSize);

            ll_TextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            ll_TextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            tvTextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
        } else {
            Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Shows the stroke and shadow controls of the text.
     */
    private void loadTextOuter() {
        // Shows the stroke and shadow panel. The panel is passed as both arguments, so the whole
        // panel slides in by its own height.
        if (!tvMainText.getText().toString().equalsIgnoreCase("") && rlAddText.getVisibility() == View.GONE) {
            rlTextOuter.setVisibility(View.VISIBLE);
            rlTextPatternList.setVisibility(View.GONE);
            rlTextSize.setVisibility(View.GONE);
            rlTextStyleList.setVisibility(View.GONE);

            openDetailAnimation(rlTextOuter, rlTextOuter);

            ll_TextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            ll_TextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            ll_TextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextOuter.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_pressed));
            tvTextPattern.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextSize.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextStyle.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
            tvTextColor.setBackgroundColor(getResources().getColor(R.color.square_footer_button_color_normal));
        } else {
            Toast.makeText(context, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Lets the user pick the color used for the stroke and shadow of the text.
     */
    private void loadColorForStroke() {
        // Only stroke and shadow bar moves made after this pick use the new color. The current
        // stroke or shadow on the preview is not redrawn.
        ColorPickerDialogBuilder
                .with(context, R.style.AppAlertDialog)
                .setTitle("Choose color")
                .initialColor(getResources().getColor(R.color.colorPrimary))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int selectedColor, Integer[] allColors) {
                        strokeColor = selectedColor;
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).build().show();
    }

    /*
     * Turns the styled text into a bitmap and adds it to the image as a sticker.
     */
    private void loadTextSave() {
        // Text made only of spaces is rejected here after trimming.
        if (tvMainText.getText().toString().trim().equals("")) {
            Toast.makeText(context, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
        } else {
            // The ImageView holds the preview's drawing cache and is never attached to a window.
            // loadBitmapFromView measures, lays out and draws it on its own.
            ImageView img = new ImageView(getApplicationContext());
            // buildDrawingCache works only because addText enabled the drawing cache on
            // tvMainText.
            tvMainText.buildDrawingCache();
            img.setImageBitmap(tvMainText.getDrawingCache());
            img.setVisibility(View.GONE);

            // The crop trims fully transparent rows and columns, so the sticker is as big as the
            // visible text. For an image that is fully transparent, the crop returns null, and
            // that null is passed on.
            txtBitmap = loadBitmapFromView(img);
            txtBitmap = cropBitmapTransparency(txtBitmap);

            addTextStickerView(txtBitmap);
            // Closing the dialog also resets the saved font and pattern positions through the
            // dismiss listener.
            mDialog.dismiss();

        }
    }

    /*
     * Slides the detail panel in from below.
     */
    private void openDetailAnimation(View sizeView, View animation_view) {
        // Moves the view from sizeView's height below its place up to its place in 300 ms. For a
        // height of 200 px, it starts 200 px lower. setFillAfter keeps it at the end position.
        TranslateAnimation anim = new TranslateAnimation(0, 0,
                sizeView.getHeight(), 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        animation_view.startAnimation(anim);
    }

    /**
     * Last size taken from the size bar, in sp.
     */
    private int textSize = 0;
    /**
     * Shadow color used by addTextView, not the text color, which is set directly on tvMainText.
     */
    private int textColor = Color.BLACK;

    /*
     * Sets the text and its shadow on the preview text view.
     */
    private void addTextView(String srt, float radious, float dx, float dy) {

        // With radious at its initial value of 0, Paint.setShadowLayer removes the shadow layer.
        // Each call therefore clears a stroke or shadow made with the seek bars.
        tvMainText.setText(srt);
        tvMainText.setShadowLayer(radious, dx, dy, textColor);

    }

    /*
     * Hides the soft keyboard shortly after the call.
     */
    public static void closeInput(final View caller) {
        // The hide request is posted to run 100 ms later. HIDE_NOT_ALWAYS leaves a keyboard open
        // if it was shown with SHOW_FORCED.
        caller.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) caller.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(caller.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /*
     * Applies a blur mask filter to the paint of the text view.
     */
    private void applyBlurMaskFilter(TextView tvMain, BlurMaskFilter.Blur style) {
        // The blur radius is one tenth of the text size in pixels, so 40 px text gives a 4 px
        // blur.
        BlurMaskFilter filter = new BlurMaskFilter(
                tvMain.getTextSize() / 10, style);
        // Hardware-accelerated drawing does not apply mask filters, so the view uses a software
        // layer.
        tvMain.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        tvMain.getPaint().setMaskFilter(filter);
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap and returns it. The bitmap is also kept in the
     * static cacheBitmap.
     */
    public static Bitmap loadBitmapFromView(View v) {

        // A view that has never been measured, like the temporary ImageView from loadTextSave, is
        // measured and laid out at the origin before drawing. Bitmap.createBitmap throws if the
        // measured width or height is 0.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            cacheBitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(cacheCanvas);
            return cacheBitmap;
        }
        // A view that has been laid out is drawn at its current size.
        cacheBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(cacheCanvas);
        return cacheBitmap;

    }

    /**
     * Captures flMain, which holds both the picture and the sticker layer, as a new bitmap. The
     * bitmap is also stored in the static toSaveBitmap.
     */
    @SuppressLint("NewApi")
    private Bitmap getMainFrameBitmap() {
        flMain.setDrawingCacheEnabled(true);
        // A copy is taken because disabling the cache below releases the cached bitmap. setConfig
        // needs API 19, which is why it is guarded by the KITKAT check.
        Bitmap bitmap = Bitmap.createBitmap(flMain.getDrawingCache());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        flMain.setDrawingCacheEnabled(false);
        toSaveBitmap = bitmap;
        return bitmap;
    }

    public static Bitmap toSaveBitmap;

    /**
     * Builds the sticker picker. The grid starts on the animal category, and six buttons swap the
     * category.
     */
    public void showStickerDialog() {
        final Dialog dial = new Dialog(this);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dial.setContentView(R.layout.dialog_sticker);
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside the dialog closes it without adding a sticker.
        dial.setCanceledOnTouchOutside(true);
        ImageView imgC1 = dial.findViewById(R.id.imgC1);
        ImageView imgC2 = dial.findViewById(R.id.imgC2);
        ImageView imgC3 = dial.findViewById(R.id.imgC3);
        ImageView imgC4 = dial.findViewById(R.id.imgC4);
        ImageView imgC5 = dial.findViewById(R.id.imgC5);
        ImageView imgC6 = dial.findViewById(R.id.imgC6);
        final GridView gvStickerList = dial.findViewById(R.id.gvStickerList);
        setAnimalStickerList();
        // The adapter and stickerlist are set together, so grid positions match stickerlist
        // indexes.
        stickerAdapter = new StickerAdapter(getApplicationContext(),
                stickerlist);
        gvStickerList.setAdapter(stickerAdapter);

        imgC1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // stickerlist is cleared first, so if listing the folder fails, it stays null and
                // the new adapter receives null.
                stickerlist = null;
                setAnimalStickerList();
                stickerAdapter = new StickerAdapter(getApplicationContext(),
                        stickerlist);
                gvStickerList.setAdapter(stickerAdapter);
            }
        });

        // Same as the first button, with the monster folder.
        imgC2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerlist = null;
                setMonsterStickerList();
                stickerAdapter = new StickerAdapter(getApplicationContext(),
                        stickerlist);
                gvStickerList.setAdapter(stickerAdapter);
            }
        });

        // Same as the first button, with the valentine folder.
        imgC3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerlist = null;
                setValentineStickerList();
                stickerAdapter = new StickerAdapter(getApplicationContext(),
                        stickerlist);
                gvStickerList.setAdapter(stickerAdapter);
            }
        });

        // Same as the first button, with the wedding folder.
        imgC4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerlist = null;
                setWeddingStickerList();
                stickerAdapter = new StickerAdapter(getApplicationContext(),
                        stickerlist);
                gvStickerList.setAdapter(stickerAdapter);
            }
        });

        // Same as the first button, with the love folder.
        imgC5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerlist = null;
                setLoveStickerList();
                stickerAdapter = new StickerAdapter(getApplicationContext(),
                        stickerlist);
                gvStickerList.setAdapter(stickerAdapter);
            }
        });

        // Same as the first button, with the party folder.
        imgC6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerlist = null;
                setPartyStickerList();
                stickerAdapter = new StickerAdapter(getApplicationContext(),
                        stickerlist);
                gvStickerList.setAdapter(stickerAdapter);
            }
        });

        gvStickerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes stickerlist. The dialog closes after the sticker is
                // added.
                addStickerView(position);
                dial.dismiss();
            }
        });

        dial.show();
    }

    /**
     * Finds the smallest rectangle that holds every pixel with alpha above 0, and returns that
     * part of the source. It calls getPixel once per pixel.
     */
    Bitmap cropBitmapTransparency(Bitmap sourceBitmap) {
        // The bounds start out inverted, so the first visible pixel sets all four.
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int returned by getPixel.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // If no pixel was visible, max stays at -1, below min. For a 100 by 50 bitmap with visible
        // pixels only at x 10 to 89 and y 5 to 44, the crop starts at (10, 5) and is 80 by 40.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1,
                (maxY - minY) + 1);
    }

    /**
     * AssetManager.list returns names relative to the folder. Each one gets the folder prefix so
     * getAssets().open can find it. On IOException, stickerlist keeps its previous value.
     */
    private void setAnimalStickerList() {
        try {
            stickerlist = getAssets().list("animalstickers");
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = "animalstickers/" + stickerlist[i];
            }
            Log.d("Size", "=>" + stickerlist.length);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps as the animal list, for the monster folder.
     */
    private void setMonsterStickerList() {
        try {
            stickerlist = getAssets().list("monsterstickers");
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = "monsterstickers/" + stickerlist[i];
            }
            Log.d("Size", "=>" + stickerlist.length);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the animal list, for the valentine folder.
     */
    private void setValentineStickerList() {
        try {
            stickerlist = getAssets().list("valentinestickers");
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = "valentinestickers/" + stickerlist[i];
            }
            Log.d("Size", "=>" + stickerlist.length);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the animal list, for the wedding folder.
     */
    private void setWeddingStickerList() {
        try {
            stickerlist = getAssets().list("weddingstickers");
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = "weddingstickers/" + stickerlist[i];
            }
            Log.d("Size", "=>" + stickerlist.length);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the animal list, for the love folder.
     */
    private void setLoveStickerList() {
        try {
            stickerlist = getAssets().list("lovestickers");
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = "lovestickers/" + stickerlist[i];
            }
            Log.d("Size", "=>" + stickerlist.length);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the animal list, for the party folder.
     */
    private void setPartyStickerList() {
        try {
            stickerlist = getAssets().list("partystickers");
            for (int i = 0; i < stickerlist.length; i++) {
                stickerlist[i] = "partystickers/" + stickerlist[i];
            }
            Log.d("Size", "=>" + stickerlist.length);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the asset at stickerlist[id] and adds it as a sticker with the same delete, edit and
     * top handling as text stickers.
     */
    private void addStickerView(int id) {
        InputStream is = null;
        Bitmap bit = null;

        try {
            is = getAssets().open(stickerlist[id]);
            // On IOException, bit stays null and the sticker view is still created with it.
            bit = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e) {
            bit = null;
            e.printStackTrace();
        }

        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bit);

        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                flSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                int position = mViews.indexOf(stickerView);
                if (position != mViews.size() - 1) {
                    View stickerTemp = mViews.remove(position);
                    mViews.add(mViews.size(), stickerTemp);
                }
            }
        });
        // The sticker fills the layer, is appended to mViews, and takes edit mode.
        flSticker.addView(stickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Interstitial shown before saving. It is loaded in loadAd and loaded again each time one
     * closes.
     */
    private InterstitialAd interstitial;

    /**
     * Loads the banner in adView and an interstitial whose unit id comes from resources. The close
     * listener resumes a pending save, then requests the next ad.
     */
    @SuppressWarnings("deprecation")
    private void loadAd() {
        // adView
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // addMobInterstial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));

        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

        interstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                // id 101 means a save was waiting on this ad. loadSaveImage runs before the next
                // ad is requested, so it normally finds no loaded ad and starts the save task.
                switch (id) {
                    case 101:
                        loadSaveImage();
                        break;
                }
                requestNewInterstial();
            }
        });

    }

    /**
     * Requests a fresh interstitial for the next save.
     */
    private void requestNewInterstial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest1);

    }

    /**
     * Marks a pending save. If an ad is ready it is shown, and its close listener calls back here;
     * otherwise the save runs at once.
     */
    private void loadSaveImage() {
        id = 101;
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            // AsyncTask.execute calls onPreExecute on the calling thread before it returns, so
            // flMain is captured before finish starts closing the activity.
            new SaveImageTask().execute();
            finish();
        }

    }

    // SaveImageTask to save the image
    @SuppressLint("SimpleDateFormat")
    class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Non-cancelable progress dialog shown while the file is written.
         */
        private ProgressDialog mProgressDialog;
        String save_path;
        Bitmap image_to_save;

        /**
         * Captures the frame and shows a progress dialog before the background write.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // flMain holds the picture and every sticker, so the saved file contains both. The
            // frame is drawn here, on the UI thread, as it stands when the save starts.
            image_to_save = getMainFrameBitmap();

            mProgressDialog = new ProgressDialog(AddTextAndStickerActivity.this, R.style.MyDialogTheme);
            mProgressDialog.setMessage("Saving image");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        /**
         * Writes the captured bitmap to the save folder, asks for a media scan, and records the
         * path to share. It returns false on IOException.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean saved = null;

            // Files go to a JalveRix folder at the root of external storage. The result of
            // mkdirs is not checked.
            File fDir = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/JalveRix");
            if (!fDir.exists()) {
                fDir.mkdirs();
            }
            try {
                // FileOutputStream replaces any file of the same name.
                FileOutputStream out = new FileOutputStream(new File(fDir, finalImageSavePath));
                // JPEG at quality 100. JPEG stores no alpha, so transparent areas do not keep
                // their transparency.
                image_to_save.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // From KitKat on, the single file is announced with
                // ACTION_MEDIA_SCANNER_SCAN_FILE. Older versions get ACTION_MEDIA_MOUNTED for the
                // file instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(fDir, finalImageSavePath));
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                            .fromFile(new File(fDir, finalImageSavePath))));
                }
                // saved becomes true only after the write and the broadcast finish without an
                // exception.
                saved = true;
                // This path is built from R.string.directory, not from fDir. For ShareActivity to
                // open the written file, that string must name the same JalveRix folder.
                save_path = Environment.getExternalStorageDirectory().toString()
                        + getString(R.string.directory) + finalImageSavePath;

            } catch (IOException e) {
                // Any IOException from opening, writing or closing the file leads to the error
                // toast in onPostExecute.
                saved = false;

            }
            return saved;
        }

        /**
         * On success, starts a media scan of save_path and opens ShareActivity with it. On
         * failure, shows the storage error toast. The progress dialog is dismissed in both cases.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {

                // The client is not used after construction. Its constructor connects, and its
                // callbacks scan the file and then disconnect.
                @SuppressWarnings("unused")
                TSMediaScannerConnectionClient client = new TSMediaScannerConnectionClient(getApplicationContext(),
                        new File(save_path), null);

                Intent i = new Intent(AddTextAndStickerActivity.this, ShareActivity.class);
                i.putExtra("imagePath", save_path);
                startActivity(i);
            } else {

                Toast.makeText(AddTextAndStickerActivity.this,
                        R.string.error_did_not_found_sdcard_to_save_image, Toast.LENGTH_SHORT).show();
            }
            // Any exception from dismissing the dialog is printed and not thrown.
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    public static Bitmap finalEditedImage;
    public static String urlForShareImage;

    // TSMediaScannerConnectionClient
    final class TSMediaScannerConnectionClient implements
            MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * Connection owned by this client. It is opened in the constructor and closed once the
         * scan completes.
         */
        private MediaScannerConnection mConn;
        private String mFilename;
        /**
         * Always null as passed from onPostExecute. With a null MIME type, the scanner works out
         * the type from the file extension.
         */
        @SuppressWarnings("unused")
        private String mMimetype;

        /**
         * Connecting starts the sequence. onMediaScannerConnected then scans the file, and
         * onScanCompleted disconnects.
         */
        public TSMediaScannerConnectionClient(Context ctx, File file, String mimetype) {
            mFilename = file.getAbsolutePath();
            mConn = new MediaScannerConnection(ctx, this);
            mConn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Scanning can only start once the connection is up, which is why it runs in this
            // callback.
            mConn.scanFile(mFilename, mMimetype);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is closed after the single scan, so each client handles exactly one
            // file.
            mConn.disconnect();
        }
    }

}
