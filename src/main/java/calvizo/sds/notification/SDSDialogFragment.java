/*
 * Shows a title and message in an AlertDialog hosted by a DialogFragment, with optional positive
 * and negative buttons and create, dismiss and cancel callbacks. newInstance puts the title and
 * message in the arguments bundle. Labels and listeners are plain fields and must be set before
 * onCreateDialog builds the dialog. When the system recreates the fragment, only the bundle is
 * restored and these fields start null again.
 */
package calvizo.sds.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import calvizo.sds.R;

/**
 * Dialogでお知らせを表示するクラス
 */
public class SDSDialogFragment extends DialogFragment {
	
	static final String ARG_TITLE = "title";
	
	static final String ARG_MESSAGE = "message";
	
	protected String mPositiveButtonLabel;
	
	protected String mNegativeButtonLabel;
	
	protected OnClickListener mPositiveClickListener;
	
	/**
	 * The negative button appears only when this is non-null.
	 */
	protected OnClickListener mNevativeClickListener;
	
	protected OnCreateDialogListener mOnCreateDialogListener;
	
	protected OnDismissListener mOnDismissListener;
	
	protected OnCancelListener mOnCancelListener;
	
	/**
	 * 画面生成イベントリスナー
	 */
	public interface OnCreateDialogListener {
		/**
		 * Receives the built dialog before the dismiss and key listeners are attached and before
		 * it is shown, so callers can adjust it.
		 */
		public void onCreatedDialog(AlertDialog dialog);
	}

	/**
	 * The title and message go into the arguments bundle so that they survive fragment recreation.
	 */
	public static SDSDialogFragment newInstance( String title, String message ) {
		SDSDialogFragment fragment = new SDSDialogFragment();
		Bundle args = new Bundle();
		args.putString( ARG_TITLE, title );
		args.putString( ARG_MESSAGE, message );
		fragment.setArguments( args );

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString( ARG_TITLE );
		String message = getArguments().getString( ARG_MESSAGE );

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.Theme_AlertDialog);
		builder.setTitle( title );
		builder.setMessage( message );

		if( mPositiveClickListener != null ) {
			builder.setPositiveButton( mPositiveButtonLabel, mPositiveClickListener );
		}

		if( mNevativeClickListener != null ) {
			builder.setNegativeButton( mNegativeButtonLabel, mNevativeClickListener );
		}
		
		if( mOnCancelListener != null ) {
			builder.setOnCancelListener( mOnCancelListener );
		}

		AlertDialog dialog = builder.create();

		if( mOnCreateDialogListener != null ) {
			mOnCreateDialogListener.onCreatedDialog( dialog );
		}

		if( mOnDismissListener != null ) {
			dialog.setOnDismissListener( mOnDismissListener );
		}

		// ハードウェアのBackキーでダイアログをキャンセルする
		dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
				// Cancels on back-key release only while the fragment is cancelable, consuming the
				// event; otherwise the key passes through unhandled.
				if( isCancelable() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
					dialog.cancel();
					return true;
				}

				return false;
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
    	// DialogFragment receives the dialog's cancel events here and forwards them to the stored
    	// listener.
    	if( mOnCancelListener != null ) {
    		mOnCancelListener.onCancel( dialog );
    	}
    }

	/**
	 * Takes effect only if called before onCreateDialog runs, since the label and listener are
	 * read only there.
	 */
	public void setPositiveButton( String label, OnClickListener listener ) {
		mPositiveButtonLabel = label;
		mPositiveClickListener = listener;
	}
	
	public void setNegativeButton( String label, OnClickListener listener ) { 
		mNegativeButtonLabel = label;
		mNevativeClickListener = listener;
	}
	
	public void setOnCreateDialogListener( OnCreateDialogListener listener ) {
		mOnCreateDialogListener = listener;
	}
	
	public void setOnDismissListener( OnDismissListener listener ) {
		mOnDismissListener = listener;
	}
	
	public void setOnCancelListener( OnCancelListener listener ) {
		mOnCancelListener = listener;
	}
}
