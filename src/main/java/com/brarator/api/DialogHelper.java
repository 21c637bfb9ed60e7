/*
 * Builds and shows three kinds of modal dialog for one context: a horizontal progress dialog, a
 * spinner-style dialog, and a one-button message box. The last two are inflated from XML layouts
 * in the assets. All three are stored in the single dialog field, so each show call replaces the
 * reference without dismissing an earlier dialog. dismiss and updateProgress act on whichever
 * dialog was shown last. The message box finds its views by tag and draws its images from asset
 * bitmaps loaded by loadAssetBitmap.
 */
package com.brarator.api;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class DialogHelper {
    private Context context = null;
    private Dialog dialog = null;
    /**
     * Set only by showMessage and cleared by dismiss; the back-key handler checks it before
     * simulating a click.
     */
    private ImageView cancelButton = null;
    
    private ProgressBar progressBar = null;
    private TextView titleText = null;
    
    public DialogHelper(Context context) {
        this.context = context;
    }
    
    public void dismiss() {
        if(null!= dialog){
        	dialog.dismiss();
        	dialog = null;
        }
        cancelButton = null;
    }
    
    public void showProgress() {
    	// Not cancelable, so back has no effect, and the bar shows its starting values until
    	// updateProgress is called.
    	dialog = new ProgressDialog(context);
    	dialog.setCancelable(false);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
    	((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	dialog.show();
    }
    
    @SuppressWarnings("deprecation")
	public void showCircleDialog() {
        XmlResourceParser xml = null;
        try {
            // openXmlResourceParser takes the file's path inside the package, hence the assets/
            // prefix, while loadAssetBitmap's open() takes paths relative to the assets folder.
            xml = context.getAssets().openXmlResourceParser("assets/root/dlg_circle.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        View view = LayoutInflater.from(context).inflate(xml, null);
        
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 10);
        dialog.setContentView(view);
        // Alpha 0 makes the window background fully transparent, so only the inflated layout
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 212, 210, 209)));
        
        dialog.setOnCancelListener(null);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The dialog is not cancelable, so back is handled only here; returning false also
                // passes the key on to other handlers.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DialogHelper.this.dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }
    
    public void showMessage(String msg, final DialogInterface.OnClickListener listener) {
    	XmlResourceParser xml = null;
        try {
            xml = context.getAssets().openXmlResourceParser("assets/root/dlg_normal.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        View view = LayoutInflater.from(context).inflate(xml, null);

        ImageView logoBtn = (ImageView) view.findViewWithTag("tagBtnLogo");
        TextView title = (TextView) view.findViewWithTag("tagTitle");
        TextView content = (TextView) view.findViewWithTag("tagMsg");
        ImageView buttonOk = (ImageView) view.findViewWithTag("tagBtnOk");
        // If the inflated layout lacks one of these tags, findViewWithTag returns null and the
        // setup calls below fail.
        cancelButton = (ImageView) view.findViewWithTag("tagBtnCancel");

        Bitmap activeBmp = loadAssetBitmap(context,"root/butOk01_up.png", 0, 0);
        Bitmap pressBmp = loadAssetBitmap(context,"root/butOk01_dn.png", 0, 0);
        StateListDrawable stateDraw = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The plain image needs not-focused,
        // not-selected and not-pressed, so a press falls through to the second entry. A focused or
        // selected but unpressed button matches neither entry.
        stateDraw.addState(new int[]{ - android.R.attr.state_focused, - android.R.attr.state_selected, - android.R.attr.state_pressed}, new
                BitmapDrawable(context.getResources(), activeBmp));
        stateDraw.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(context.getResources(), pressBmp));

        cancelButton.setImageDrawable(stateDraw);

        logoBtn.setImageBitmap(loadAssetBitmap(context,"root/video_logo.png", 0, 0));
        title.setText("提示");
        content.setText(msg);
        // With OK hidden, the cancel button is the only control, and it passes control to the
        // caller's listener.
        buttonOk.setVisibility(View.GONE);
        
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs 100 ms after the click, getting the dialog field as it is at
                // that moment and 0 as which; this code does not close the dialog, so closing it
                // is left to the listener.
                cancelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClick(dialog, 0);
                    }
                }, 100);
            }
        });

        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full width and 60% of the screen height: on a 1920-pixel-tall display that is (int)
        // 1152.0 = 1152 pixels.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getScreenHeight(context) * 0.6));

        dialog.setContentView(view, rl);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));

        dialog.setOnCancelListener(null);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && cancelButton != null) {
                    // Back is routed through performClick after 100 ms, and the click waits
                    // another 100 ms, so the listener runs about 200 ms after the key.
                    cancelButton.postDelayed(new Runnable() {
                        public void run() {
                            cancelButton.performClick();
                        }
                    }, 100);
                }
                return false;
            }
        });
        dialog.show();
    }
    
    /**
     * Valid only when showProgress was the last show call; any other dialog fails the
     * ProgressDialog cast.
     */
    public void updateProgress(int max, int value) {
    	 ((ProgressDialog)dialog).setMax(max);
         ((ProgressDialog)dialog).setProgress(value);
    }
    
    public static Bitmap decodeSampledBitmap(InputStream stream, int width,
                                             int height) {
        return com.VelraNex.FullScene360.Util.FileCache2.decodeSampledBitmap(stream, width, height);
    }
    
    /**
     * Opens imageName relative to the assets folder, decodes it through FileCache2's sampler at
     * the given size, and closes the stream. A failed open is only printed, and the null stream
     * still goes to the decoder.
     */
    public static Bitmap loadAssetBitmap(Context context, String imageName,
            int width, int height) {
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = context.getAssets().open(imageName);
		} catch (IOException e) {
			e.printStackTrace();
		}

		bitmap = decodeSampledBitmap(stream, width, height);
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
