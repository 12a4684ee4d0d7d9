package meridian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import meridian.loader.Loader;
import meridian.loader.LoaderCallback;
import meridian.loader.LoaderResponse;
import meridian.loader.ParseFailedException;
import meridian.loader.RequestFailedException;
import meridian.model.AppSession;
import meridian.model.Page;
import meridian.model.PageLink;
import meridian.view.StatusOverlay;

/**
 * Activity displayed from a /pages/:id formatted URL.
 * Loads the page with the given id and opens it.
 */
public class PageActivity extends Activity implements LoaderCallback {
    private static final String TAG = PageActivity.class.getSimpleName();

    /**
     * First path segment of the URL, "page" by default.
     */
    private String pageType;

    /**
     * Second path segment of the URL, "1" by default.
     */
    private String pageId;

    private FrameLayout rootLayout;

    /**
     * Loads pages/{id} asynchronously.
     */
    private Loader pageLoader;

    /**
     * Parse the JSON response into a page model.
     * @throws ParseFailedException when the response has no JSON or it cannot be parsed
     */
    @Override
    public final Object parse(LoaderResponse res) throws ParseFailedException {
        // A response without JSON counts as a parse failure, the same as malformed JSON.
        JSONObject json = res.json();

        if (json == null) {
            throw new ParseFailedException();
        }

        try {
            return new Page(json);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON", e);
            throw new ParseFailedException();
        }
    }

    /**
     * Opens the loaded page, then closes this activity.
     */
    @Override
    public final boolean onLoaded(LoaderResponse result,
                           Object obj) {
        Page model = (Page) obj;
        // On failure the activity closes without opening anything.
        if (result.isSuccessful()) {
            PageLink link = new PageLink(model);
            Intent intent = IntentFactory.forLink(this, link);
            startActivity(intent);
            // Finishes after starting the page, so this activity is left off the back stack.
            this.finish();
            return true;
        } else {
            this.finish();
            return false;
        }
    }

    /**
     * A result is usable while it is less than a minute old.
     */
    @Override
    public final boolean isUsable(LoaderResponse result,
                           Object obj) {
        Page page = (Page) obj;
        // A null page is never usable.
        return result.age() < DateUtils.MINUTE_IN_MILLIS && page != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppSession app = AppSession.getInstance();

        // Without a session there is nothing to load, so the activity closes at once.
        if (app == null) {
            finish();

        } else {
            app.refresh();

            // Both branches need the page id. Missing segments default to type "page" and id "1".
            // For example, /pages/42 gives "pages" and "42".
            List<String> path = getIntent().getData().getPathSegments();
            this.pageType = path.size() > 0 ? path.get(0) : "page";
            this.pageId = path.size() >= 2 ? path.get(1) : "1";

            // Non-legacy sessions show pages through TemplateViewActivity instead of loading JSON
            // here.
            if (!app.legacyMode) {


                /* redirect to the template view */
                Intent it = new Intent(this, TemplateViewActivity.class)
                        .putExtra("meridian.TemplateName", "default_page.html")
                        .putExtra("meridian.TemplateKind", "page")
                        .putExtra("meridian.TemplateKindId", this.pageId);

                // finish() only marks the activity to close, so the startActivity call below still
                // launches.
                finish();

                startActivity(it);
            } else {
                // Setup root layout
                this.rootLayout = new FrameLayout(this);
                this.rootLayout.setForegroundGravity(Gravity.CENTER);
                this.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // setBackground exists only from API 16 (JELLY_BEAN). Older versions need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.rootLayout.setBackgroundDrawable(AppSession.getInstance().theme.backgroundDrawable());
                } else {
                    this.rootLayout.setBackground(AppSession.getInstance().theme.backgroundDrawable());
                }

                // Setup Loader
                this.pageLoader = new Loader(this);

                // Set content view
                this.setContentView(this.rootLayout);
                StatusOverlay.show(rootLayout, StatusOverlay.STYLE_DEFAULT);

                // Locale.US keeps the formatting stable. For example, pageId "42" gives
                // "pages/42?id=" followed by the config id.
                String url = String.format(Locale.US, "pages/%s?id=%s", this.pageId, AppSession.getInstance().config.id);

                // Make a request
                try {
                    // If the request cannot start, the activity closes.
                    this.pageLoader.load(url, this);
                } catch (RequestFailedException failed) {
                    this.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Either may be null, because the no-session and non-legacy paths finish before creating
        // them.
        if (this.rootLayout != null) {
            StatusOverlay.hide(rootLayout);
        }
        if (this.pageLoader != null) {
            this.pageLoader.cancel();
        }
        super.onDestroy();
    }
}
