/*
 * Gives fragments small helpers for finding views, showing toasts and holding one progress dialog,
 * which onDestroyView dismisses when the fragment's view goes away.
 */
package com.elravan.gallerylock.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
	protected ProgressDialog progressDialog;
	
	protected <T extends View> T findView(View view, int id) {
		return view.findViewById(id);
	}
	
	protected void makeToast(Context context , String message) {
		Toast.makeText(context , message, Toast.LENGTH_SHORT).show();
	}
	
	protected void showProgressDialog(Context context , String title , String content) {
		progressDialog = ProgressDialog.show(context , title, content);
	}
	
	/**
	 * The field is cleared only after dismissing, so repeated calls do nothing.
	 */
	protected void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelProgressDialog();
	}

}
