/*
 * Builds ACTION_SEND mail intents and attaches a file to them. Each createSendMailIntent overload
 * supplies empty CC and BCC arrays and delegates to the full form. Each addFile overload resolves
 * a Uri and a MIME type and delegates to the Uri form, which replaces the intent's text/plain
 * type. So addFile must run after createSendMailIntent for the attachment's type to stay set.
 */
package jp.co.solnevan.mtl.beslim.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class SendMailUtil {
	public static Intent createSendMailIntent(String mailto, String subject, String text){
		return createSendMailIntent(new String[]{mailto}, new String[]{}, new String[]{}, subject, text);
	}
	
	public static Intent createSendMailIntent(String[] mailto, 
		String subject, String text){
		return createSendMailIntent(mailto, new String[]{}, new String[]{}, subject, text);
	}

	public static Intent createSendMailIntent(String[] to, String[] cc, String[] bcc, String subject, String text){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.putExtra(Intent.EXTRA_BCC, bcc);
        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
        // A null or empty body leaves EXTRA_TEXT unset.
        if(!TextUtils.isEmpty(text)){
        	intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return intent;
	}
	
	public static Intent addFile(Intent intent, String filePath){
		return addFile(intent, new File(filePath), filePath);
	}
	
	public static Intent addFile(Intent intent, File file, String filePath){
		// Uri.fromFile gives a file-scheme URI; the Context overload below shares the file through
		// FileProvider as a content URI instead.
		return addFile(intent, Uri.fromFile(file), getMimeType(filePath));
	}

	public static Intent addFile(Context context, Intent intent, String filePath){
        return addFile(intent,
                FileProvider.getUriForFile(
                        context, "jp.co.solnevan.mtl.beslim.fileProvider", new File(filePath)),
                getMimeType(filePath));
	}

	public static Intent addFile(Intent intent, Uri fileUri, String mimeType){
		// mimeType is null when getMimeType finds no known extension, and the type is then
		// cleared.
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		return intent;
	}

	public static String getMimeType(String filePath) {
		String extension = null;
        String type = null;
        final int lastDotIndex = filePath.lastIndexOf(".");
        // A dot at index 0, or no dot at all, gives no extension; e.g. ".log" has none, while
        // "a/b.csv" gives "csv".
        if( 0 < lastDotIndex ) {
            extension = filePath.substring(lastDotIndex + 1);
        }
        MimeTypeMap typeMap = MimeTypeMap.getSingleton();
        if (null != extension) {
        	type = typeMap.getMimeTypeFromExtension(extension);
        }
		// Null when there is no extension or MimeTypeMap knows no type for it.
		return type;
	}
}
