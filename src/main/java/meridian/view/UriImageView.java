package meridian.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads the image of a file:, content: or http(s): URI off the main thread.
 */
public class UriImageView extends ImageView {

	/** The URI shown or being loaded. */
	public Uri currentUri;
	public boolean loading;

	public UriImageView(Context context) {
		super(context);
	}

	public Uri getImageUri() {
		return currentUri;
	}

	/** Clears the image, then loads the URI's image (none for null). */
	@Override
	public void setImageURI(final Uri uri) {
		currentUri = uri;
		loading = uri != null;
		setImageDrawable(null);
		if (uri == null) {
			return;
		}
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... none) {
				try (InputStream in = uri.getScheme().startsWith("http") ? new URL(uri.toString()).openStream()
						: getContext().getContentResolver().openInputStream(uri)) {
					return Drawable.createFromStream(in, null);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				if (uri.equals(currentUri)) {
					loading = false;
					setImageDrawable(drawable);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
