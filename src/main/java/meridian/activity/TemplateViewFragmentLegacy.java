package meridian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.valrorio.meridian.R;
import meridian.model.AppSession;
import meridian.model.DirectionsPoint;
import meridian.model.JsBridge;
import meridian.model.SlideImage;
import meridian.model.TemplateDefinition;
import meridian.i.ServerUrl;
import meridian.util.AppConfig;
import meridian.util.Analytics;
import meridian.util.IdentifierUtil;
import meridian.util.JsonUtil;
import meridian.util.SettingsUtil;
import meridian.view.FrameBackgroundView;
import meridian.view.HeaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TemplateViewFragmentLegacy extends Fragment {
	final static String TAG = TemplateViewFragmentLegacy.class.getSimpleName();
	
	private HeaderView header;
	WebView webView;
	FrameLayout patternFrame;
	protected View rootView;
	
	
	/**
	 * Calls window.<name> only if the page defines it; for example, "viewDidAppear" loads
	 * javascript:if (window.viewDidAppear) viewDidAppear();. The name is inserted as is, so it
	 * must be a plain identifier, and webView must already exist, which onCreate ensures before
	 * onStart.
	 */
	final void fireWebEvent(String name)
	{
		webView.loadUrl(String.format("javascript:if (window.%s) %s();", name, name));
	}
	
	@SuppressLint("NewApi")
	private void loadTemplate(TemplateDefinition template, String url, String query) {
		String identifier;
		// For example, id "about" with query "a=1" gives "about?a=1", tracked as
		// "/<appId>/templates/about?a=1".
		if (query != null)
			identifier = String.format("%s?%s", template.id, query);
		else
			identifier = template.id;
		Analytics.track(String.format("/%s/templates/%s", AppSession.getSession().app.getAppId(), identifier));
		
		header.setTitle(template.title);

		// Load the background image
		patternFrame = (FrameLayout) rootView.findViewById(R.id.mr_frame);
		FrameBackgroundView background = FrameBackgroundView.wrap(patternFrame, FrameBackgroundView.DEFAULT_STYLE, true);
		// A pattern path wins over backgroundColor. The decoded bitmap takes AppConfig.density as
		// its source density and tiles in both directions. If decoding fails, the error is logged
		// and the wrapped frame's default background stays.
		if (template.patternPath.length() > 0 ) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDensity = AppConfig.density;
				Bitmap bitmap = BitmapFactory.decodeFile(AppSession.getSession().getFile(template.patternPath).getPath(), options);
				BitmapDrawable drawable = new BitmapDrawable(AppSession.getSession().context.getResources(), bitmap);
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				// setBackground exists only from API 16, so older devices use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					background.setBackgroundDrawable(drawable);
				else
					background.setBackground(drawable);
			}
			catch (Exception ex) {
				Log.e(TAG, "Error while setting background pattern: ", ex);
			}
		}
		else if (template.backgroundColor.startsWith("#")) {
			background.setBackgroundColor(Color.parseColor(template.backgroundColor));
		}
		
		if (url == null) {
			// Calculate the URL
			File file = AppSession.getSession().getFile(template.getPath());
			url = "file://" + file.getPath() + String.format("?apilevel=%d&apiproxy=__localserver__&appid=%s&apphash=%s&appdata=%s&appserver=%s", 
					4, AppSession.getSession().app.id, IdentifierUtil.getIdentifier(AppSession.getAppHash(AppSession.getSession().app.id, AppSession.getSession().context)), AppSession.getSession().getFile("appdata.json"), ServerUrl.getBaseUrl() + "/");
			String urlScheme = SettingsUtil.getSetting(AppSession.getSession().context, "url_scheme");
			if (urlScheme != null)
				url += "&urlscheme=" + urlScheme;
			if (query != null && query.length() > 0)
				url += "&" + query;
		}
		
		// Check for a custom title
		String customTitle = Uri.parse(url).getQueryParameter("title");
		// A non-empty title parameter in the final URL, whether it comes from the query or a
		// caller's URL, replaces the template title.
		if (customTitle != null && customTitle.length() > 0)
			header.setTitle(customTitle);
		
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The view was made invisible in onCreate and is shown only after a page finishes
				// loading; viewDidAppear fires after every finished page.
				webView.setVisibility(View.VISIBLE);
				fireWebEvent("viewDidAppear");
				
				// BeaconService starts 100 ms later through a Handler on the thread running this
				// callback.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getActivity().startService(new Intent(getActivity(), BeaconService.class));
					}
				}, 100);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				boolean handled = false;
				String urlScheme = SettingsUtil.getSetting(AppSession.getSession().context, "url_scheme");
				
				if (url.startsWith("tel:")) {
					// Call the specified phone number
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					handled = true;
				}
				else if (url.startsWith("cmd://")) {
					// Process a JSON command from the frontend
					
					String urlJson = Uri.decode(url.substring(6));
					try {
						JSONObject json = new JSONObject(urlJson);
						String command = json.getString("name");
						JSONObject data = json.optJSONObject("data");
						
						try {
							TemplateViewFragmentLegacy.class.getMethod(command, JSONObject.class).invoke(TemplateViewFragmentLegacy.this, data);
						}
						catch (NoSuchMethodException ex) {
							Log.d(TAG, "Ignoring unknown web command: " + command);
						}
						catch (Exception ex) {
							Log.e(TAG, "Error processing web command", ex);
						}	
					} catch (JSONException ex) {
						Log.e(TAG, "Error processing web command", ex);
					}
					
					handled = true;
				}
				else if (url.startsWith("file://")) {
					// Another file URL - open this as a new template window
					
					String absolutePath = uri.getPath();
					// The first template whose file matches the link's path opens in a new
					// TemplateViewActivity. The link's still-encoded query goes along as
					// EXTRA_QUERY, which onCreate reads back and loadTemplate appends.
					for (TemplateDefinition item : AppSession.getSession().templates.values()) {
						if (AppSession.getSession().getFile(item.getPath()).getAbsolutePath().equals(absolutePath)) {
							Intent intent = new Intent(getActivity().getApplicationContext(), TemplateViewActivity.class);
							intent.putExtra("meridian.TemplateId", item.id);
							intent.putExtra(TemplateViewActivity.EXTRA_QUERY, uri.getEncodedQuery());
							
							startActivity(intent);
							handled = true;
							break;
						}
					}
				}
				else if (url.startsWith(urlScheme + "://")) {
					// Links in the app's own scheme are broadcast instead of started as
					// activities.
					Intent intent = IntentFactory.createUrlIntent(getActivity(), url);
					getActivity().sendBroadcast(intent);
					handled = true;
				} else {
					Intent intent = IntentFactory.createUriIntent(getActivity().getApplicationContext(), Uri.parse(url));
					if (intent != null) {
						startActivity(intent);
						handled = true;
					}
				}
				return handled;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				// Stops any running animation on the web view when the page enters a custom view.
				webView.clearAnimation();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (header == null)
					return;

				// Use the title element as a custom title if custom title was not yet specified
				String customTitle = Uri.parse(view.getUrl()).getQueryParameter("title");
				// The page's <title> replaces the header title only when the URL has no title
				// parameter, or that parameter equals the web view's URL.
				if (customTitle == null || customTitle.length() == 0 || customTitle.equals(webView.getUrl()))
					header.setTitle(title);
			}
		});

		// Registered under the same name sent as apiproxy in the URL, and before loadUrl, because
		// an added interface appears only to pages loaded after it.
		webView.addJavascriptInterface(JsBridge.getInstance(), "__localserver__");
		webView.loadUrl(url);
	}
	
	/**
	 * Only a TemplateViewActivity host supplies an intent; any other host gets null, and onCreate
	 * then loads nothing.
	 */
	public Intent getTemplateIntent() {
		if (getActivity() instanceof TemplateViewActivity) {
			return getActivity().getIntent();
		}
		return null;
	}
	
	/**
	 * onCreate hides the header when this returns false; a definition-bearing intent hides it
	 * regardless.
	 */
	public boolean shouldShowHeader() {
		return true;
	}
	
	/**
	 * Expects {"url": …}. Any failure, including a missing key or an intent that cannot start, is
	 * logged and swallowed.
	 */
	public void browse(JSONObject parameters) {
		try {
			Uri uri = Uri.parse(parameters.getString("url"));
			Intent intent = IntentFactory.createUriIntent(getActivity(), uri);
			startActivity(intent);
		} catch (Exception ex) {
			Log.e(TAG, "Error", ex);
		}
	}
	
	/**
	 * Accepts a single "placemark" or a "placemark_set" array; the single one is wrapped into a
	 * one-element array only when no array is given. An optional "from_placemark" selects the
	 * overload that takes an origin, with null as the third argument. For example,
	 * {"placemark":{…}} yields one destination and no origin.
	 */
	public void getDirections(JSONObject parameters)
    {
        try {
            JSONObject placemark = parameters.optJSONObject("placemark");
            JSONArray placemarks = parameters.optJSONArray("placemark_set");
            if (placemark != null && placemarks == null)
                placemarks = new JSONArray(Arrays.asList(placemark));


            JSONObject fromPlacemark = parameters.optJSONObject("from_placemark");
            DirectionsPoint fromPoint = null;
            if (fromPlacemark != null)
                fromPoint = new DirectionsPoint(fromPlacemark);

            List<DirectionsPoint> toPoints = new ArrayList<DirectionsPoint>();
            for (JSONObject toPlacemark : (List<JSONObject>) JsonUtil.toList(placemarks))
                toPoints.add(new DirectionsPoint(toPlacemark));

            Intent intent;
            if (fromPoint == null) {
                intent = IntentFactory.createDirectionsIntent(AppSession.getSession(), toPoints);
            } else {
                intent = IntentFactory.createDirectionsIntent(AppSession.getSession(), toPoints, null, fromPoint);
            }
            startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "Error", ex);
        }
    }
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated here with no parent, so the view exists before attachment and outlives view
		// recreation; onCreateView hands this same instance back.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.mr_template_view, null, false);
		header = (HeaderView) rootView.findViewById(R.id.mr_header);
		if (!shouldShowHeader())
			header.setVisibility(View.GONE);
		
		// Setup the WebView
		webView = (WebView) rootView.findViewById(R.id.mr_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		webView.getSettings().setDomStorageEnabled(true);
		// DOM storage data is kept in the app's private "localstorage" directory.
		webView.getSettings().setDatabasePath(getActivity().getDir("localstorage", Context.MODE_PRIVATE).getAbsolutePath());
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVisibility(View.INVISIBLE);
		
		// Load the intent, if present
		Intent intent = getTemplateIntent();
		// Two intent forms exist. A serialized definition with an optional URL hides the header,
		// and its backgroundColor must be a string Color.parseColor accepts. A template id with a
		// query is looked up in the session, and an unknown id leaves the page empty and
		// invisible.
		if (intent != null) {
			// Check for URL override
			if (intent.hasExtra("meridian.TemplateDefinition")) {
				
				// Load a URL with the provided definition
				header.setVisibility(View.GONE);
				
				String url = intent.getStringExtra("meridian.TemplateURL");
				TemplateDefinition template = (TemplateDefinition)intent.getSerializableExtra("meridian.TemplateDefinition");
				webView.setBackgroundColor(Color.parseColor(template.backgroundColor));
				loadTemplate(template, url, null);
			}
		
			// Otherwise, load the regular template
			else {
				String templateID = intent.getStringExtra("meridian.TemplateId");
				String query = intent.getStringExtra(TemplateViewActivity.EXTRA_QUERY);
				TemplateDefinition template = AppSession.getSession().templates.get(templateID);
				header.setTint(AppSession.getSession());
				if (template != null) {
					loadTemplate(template, null, query);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null rootView means onCreate has not built the view. A view that still has a parent
		// would make addView throw IllegalStateException, so it is detached first.
		if (rootView == null)
			return null;
		
		ViewParent parent = rootView.getParent();
		if (parent != null && parent instanceof ViewGroup)
			((ViewGroup)parent).removeView(rootView);
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Clearing the clients stops page callbacks from reaching this fragment after it is
		// destroyed; patternFrame is set only once loadTemplate has run.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		
		if (patternFrame != null)
		{
			patternFrame.removeAllViews();
		}
		
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
		// Each start sends viewWillAppear and then viewDidAppear back to back; onStop does the
		// same for the disappear pair.
		fireWebEvent("viewWillAppear");
		fireWebEvent("viewDidAppear");
	};

	public void onStop() {
		super.onStop();
		fireWebEvent("viewWillDisappear");
		fireWebEvent("viewDidDisappear");
	};
	
	public void playMedia(JSONObject parameters) {
		try {
			Uri uri = Uri.parse(parameters.getString("url"));
			Analytics.track(String.format("/%s/media/%s", AppSession.getSession().app.getAppId(), Uri.encode(uri.toString())));
			// The MIME type is always video/mp4, whatever the URL; the tracked path carries the
			// URL encoded.
			Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
			startActivity(intent);
		} catch (Exception ex) {
			Log.e(TAG, "Error", ex);
		}
	}
	
	public void showImages(JSONObject parameters) {
	    try {
	        JSONArray images = parameters.optJSONArray("images");
            List<SlideImage> imageList = new ArrayList<SlideImage>();
            // Each entry of "images" becomes a SlideImage, and "index" (0 when absent) picks the
            // first slide shown.
            for (JSONObject image : (List<JSONObject>) JsonUtil.toList(images))
                imageList.add(new SlideImage(image));
            int index = parameters.optInt("index", 0);
            startActivity(SlideshowActivity.createIntent(AppSession.getSession(), imageList, index));
	    } catch (Exception ex) {
	        Log.e(TAG, "Error", ex);
	    }
	}
}
