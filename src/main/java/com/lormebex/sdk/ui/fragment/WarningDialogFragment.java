/*
 * Shows a fixed-size warning dialog with skip and register views, and forwards their clicks to a
 * WarningCallback. onCreate inflates the layout and builds the Dialog once. onCreateDialog hands
 * that same Dialog to DialogFragment, and the click listener maps view ids, resolved by name, to
 * onSkip or onRegister.
 */
package com.lormebex.sdk.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lormebex.sdk.util.ResourceUtil;

public class WarningDialogFragment extends DialogFragment {

    private Dialog dialog;
    /**
     * Held only in this field; call setListener before the user can tap, otherwise clicks do
     * nothing.
     */
    private WarningCallback listener;

    public void setListener(WarningCallback listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onCreate runs before onCreateDialog, so dialog is normally built by now; if it is not,
        // dialog mode is switched off before returning.
        if(null==dialog){
            setShowsDialog(false);
        }
        return dialog;
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ids are resolved by resource name on each click and compared with the clicked
            // view's id.
            if(v.getId()== ResourceUtil.getId(getContext(), "skip")){
                if(listener !=null){
                    listener.onSkip();
                }
            }else  if(v.getId()== ResourceUtil.getId(getContext(), "reg")){
                if(listener !=null){
                    listener.onRegister();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "fragment_warning"), null, false);
        View skipView=v.findViewById(ResourceUtil.getId(getContext(), "skip"));
        skipView.setOnClickListener(clickListener);
        View regView=v.findViewById(ResourceUtil.getId(getContext(), "reg"));
        regView.setOnClickListener(clickListener);
        if (null == dialog) {
            // Built only once per instance, with a translucent theme that has no title bar.
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // 300 by 170 dp are converted to pixels for this display; at a density of 2.0 that
            // gives 600 by 340.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, dm);
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, dm);
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops the dialog's dismissal
        // during view teardown from reaching the fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    public interface WarningCallback {
        void onSkip();
        void onRegister();
    }
}
