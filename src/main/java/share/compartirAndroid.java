package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.solvavo.android.KonyApplication;

import java.io.File;

/**
 * The "share" FFI's native side (N_share.TextOrImage): shares a text, an image file or both
 * through an ACTION_SEND chooser. Arguments, each may be null: the text, the subject, the path of
 * an image in the app's files, its MIME type (default image/* with an image, else text/plain),
 * the chooser's title, a package to send to directly, and the e-mail, cc and bcc addresses.
 */
public final class compartirAndroid {

	private compartirAndroid() {
	}

	/** Builds the ACTION_SEND intent of the arguments. */
	public static Intent buildIntent(String text, String subject, String imagePath, String mimeType,
			String title, String packageName, String email, String cc, String bcc) {
		Intent send = new Intent(Intent.ACTION_SEND);
		if (text != null) {
			send.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (subject != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (email != null) {
			send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		}
		if (cc != null) {
			send.putExtra(Intent.EXTRA_CC, new String[]{cc});
		}
		if (bcc != null) {
			send.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
		}
		if (imagePath != null) {
			Context context = KonyApplication.getAppContext();
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), new File(imagePath));
			send.putExtra(Intent.EXTRA_STREAM, uri);
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		send.setType(mimeType != null ? mimeType : (imagePath != null ? "image/*" : "text/plain"));
		if (packageName != null) {
			send.setPackage(packageName);
		}
		return Intent.createChooser(send, title);
	}

	public static void compartir(String text, String subject, String imagePath, String mimeType,
			String title, String packageName, String email, String cc, String bcc) {
		Intent chooser = buildIntent(text, subject, imagePath, mimeType, title, packageName, email, cc, bcc);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		KonyApplication.getAppContext().startActivity(chooser);
	}
}
