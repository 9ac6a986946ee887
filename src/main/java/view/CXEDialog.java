/*
 * Shows one shared, non-cancelable loading dialog with a tip text and a SurfaceView animation.
 * Each showDialog call dismisses any current dialog and stops its animation, then builds a new
 * dialog from the loading_dialog layout, shows it and starts the animation. hideDialog dismisses
 * the dialog and stops the animation. The dialog, text view and animation live in fields that each
 * show replaces, and both public calls swallow any exception.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxetools.R;

public class CXEDialog {
	private Dialog dialog = null;  
	private SurfaceViewAnimation mSva;
	private TextView tipTextView;
	static CXEDialog instance;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CXEDialog instance() {
		if(instance == null) {
			instance = new CXEDialog();
		}
		return instance;
	}
	
    public void showDialog(Context o, String tip) { 
    	try {
	    	if(dialog != null) {
	    		dialog.dismiss();  
	    		dialog = null;
	    	}
	    	if(mSva != null)
	    		mSva.stopAnimation();
	    	
	    	// The dialog was cleared just above, so the dialog is rebuilt with the context and tip
	    	// passed to this call.
	    	if(dialog == null)
	    		createLoadingDialog(o, tip);
	    	else {
	    		if(tipTextView != null) {
	    			tipTextView.setText(tip); 
	    		}
	    	}
	    	dialog.show();
	        if(mSva != null) {
	        	mSva.startAnimation();
	        }
        
    	} catch (Exception e) {
    	}
    }
    
    /**
     * The dialog reference is kept, so the next showDialog dismisses it again before building a
     * new one.
     */
    public void hideDialog() {  
    	try {
	        if (dialog != null) {  
	            dialog.dismiss();  
	         }
	        if(mSva != null) {
	        	mSva.stopAnimation();
	        }  
    	} catch (Exception e) {
    		
    	}
    }
    
     private void createLoadingDialog(Context context ,String str) {
    	if(dialog == null) {
	    	LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.loading_dialog, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
            tipTextView = (TextView) v.findViewById(R.id.tipTextView);
            tipTextView.setTextColor(context.getResources().getColor(R.color.white));
            tipTextView.setText(str);
            SurfaceView sv = (SurfaceView)v.findViewById(R.id.sv_main);
            mSva = new SurfaceViewAnimation();
            mSva.setSurfaceView(sv, context);
            
            // the field is only set once the dialog is fully configured
            Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
            loadingDialog.setCancelable(false);// 不可以用“返回键”取消
            // Below Android O the window type is set to TYPE_TOAST; on O and later the dialog
            // keeps its default window type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT)); 
            dialog = loadingDialog;
    	}
    }
}
