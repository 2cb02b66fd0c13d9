/*
 * Logs in with a username and password against a SAML identity provider by scraping HTML forms. An
 * SSOInitEvent with id "comptia" supplies the config and the API client, and each later
 * SSOLoginEvent starts a chain of asynchronous requests in which every callback starts the next
 * step. The chain requests the configured endpoint, follows its redirect to the login page, posts
 * the scraped login form with the event's credentials, and posts the returned SAML response form.
 * It then takes a session token from the final redirect and fetches the user by that token.
 * Results are posted as an SSOLoggedEvent carrying either the built user or an APIError.
 */
package com.talmelin.comptia;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.user.APIUserInfos;
import com.talmelin.core.apis.v2.user.App;
import com.talmelin.core.config.v4.app.ConfigAppSSO;
import com.talmelin.core.events.login.SSOInitEvent;
import com.talmelin.core.events.login.SSOLoggedEvent;
import com.talmelin.core.events.login.SSOLoginEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;

import java.util.HashMap;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSOManager {

    private static SSOManager mInstance;

    /**
     * Creates the shared instance on first call. The constructor stays public, and any instance
     * built registers itself on the event bus.
     */
    public static SSOManager getInstance() {
        if (mInstance == null) {
            mInstance = new SSOManager();
        }
        return mInstance;
    }

    private ComptiaAPIService mAPIService;
    private ConfigAppSSO mSSO;
    private String mToken;
    private SSOLoginEvent mEvent;

    public SSOManager() {
        // The isRegistered check prevents a second register call for the same object.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    @Subscribe
    public void onSSOInitEvent(final SSOInitEvent event) {
        // The id is lowercased before comparing, so "Comptia" or "COMPTIA" also match, while init
        // events for other ids are ignored.
        if (!event.getId().toLowerCase().equals(
                "comptia")) {
            return;
        }

        mSSO = event.getConfig();
        // The client is built only on the first matching init event; later init events replace the
        // config but keep the client.
        if (mAPIService == null) {
            mAPIService = new ComptiaAPIService(
                    "http://localhost/");
        }
    }

    @Subscribe
    public void onLoginEvent(final SSOLoginEvent event) {
        // The event is kept because its email and password are read later in comptiaSSO, two
        // asynchronous steps on. An init event must have arrived first, or mAPIService and mSSO
        // are still null here.
        mEvent = event;
        gtLoginPage();
    }

    private void gtLoginPage() {
        mAPIService.loginPage(mSSO.endpoint, new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The endpoint must answer with a redirect; any other status, 200 included, ends
                // the login with that status as the error code.
                if (response.code() == 302) {
                    comptiaLoginPage(response.headers().get("location"));
                } else {
                    onLoginFailed(new APIError(response.code(), "Expected redirection!"));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Code 0 marks a transport failure, where no HTTP status exists.
                onLoginFailed(new APIError(0, "Request " + call.toString() + " failure!"));
            }
        });
    }

    private void comptiaLoginPage(final String url) {
        mAPIService.loginPage(url, new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    comptiaSSO(response);
                } else {
                    onLoginFailed(new APIError(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                onLoginFailed(new APIError(0, "Request " + call.toString() + " failure!"));
            }
        });
    }

    private void comptiaSSO(Response<String> response) {
        // The body here is the login page. Its first form gives the post URL and hidden fields
        // such as the authenticity token and the SAML request.
        HashMap<String, String> infos = extractFormInfos(response.body());

        String url = infos.get("action");
        // jsoup returns an empty string for a missing attribute, so action is null only when the
        // page has no form at all.
        if (url == null) {
            onLoginFailed(new APIError(response.code(), "Expected login form!"));
            return;
        }
        if (url.startsWith("/")) {
            HttpUrl httpUrl = response.raw().request().url();
            url = httpUrl.scheme() + "://" + httpUrl.host() + infos.get("action");
        }

        // Fields absent from the form are passed as null. The email and password come from the
        // stored login event.
        mAPIService.ssoLogin(url, infos.get("authenticity_token"), infos.get("location_fragment"), infos.get("SAMLRequest"), infos.get("RelayState"), mEvent.getEmail(), mEvent.getPassword(), new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    // The body of this response is scanned by acs for a form holding the
                    // SAMLResponse field.
                    acs(response.body());
                } else {
                    onLoginFailed(new APIError(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                onLoginFailed(new APIError(0, "Request " + call.toString() + " failure!"));
            }
        });
    }

    private void acs(final String data) {
        final HashMap<String, String> infos = extractFormInfos(data);
        // Without a SAMLResponse field, the login ends with code 404 and an empty message.
        if (infos.get("SAMLResponse") == null) {
            onLoginFailed(new APIError(404, ""));
        } else {
            mAPIService.acs(infos.get("action"), infos.get("authenticity_token"), infos.get("SAMLResponse"), infos.get("RelayState"), new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Any status is accepted here; only the presence of a Location header decides
                    // whether the flow continues.
                    final String url = response.headers().get("location");
                    if (url == null) {
                        onLoginFailed(new APIError(response.code(), response.message()));
                        return;
                    }
                    // The session token is the last path segment of the redirect location
                    final int index = url.lastIndexOf("/");
                    mToken = url.substring(index + 1);
                    getUserInfos();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    onLoginFailed(new APIError(0, "Request " + call.toString() + " failure!"));
                }
            });
        }
    }

    private void getUserInfos() {
        APIServiceV2 service = (APIServiceV2) APIManager.getAPI("v2");
        // When no "v2" API is registered, nothing is posted and the login reports no result.
        if (service != null) {
            service.getUserByToken(mToken, new APICallback<APIUserInfos>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    onLoginSuccess((APIUserInfos) response.getResponse());
                }

                @Override
                public void onError(APIError response) {
                    onLoginFailed(response);
                }
            });
        }
    }

    private void onLoginSuccess(APIUserInfos infos) {
        // The user carries the SSO token both as its own session and as the session of a single
        // "distrib" app whose id comes from the app config.
        APILoginResponseDistrib user = new APILoginResponseDistrib();
        user.id = infos.id;
        user.email = infos.email;
        user.identity = infos.identity;
        user.session = mToken;
        App app = new App();
        app.id = ConfigManager.getInstance().getConfigApp().getAppStudioId();
        app.type = "distrib";
        app.session = mToken;
        user.apps.add(app);

        EventsManager.getEventBus().post(new SSOLoggedEvent(user));
    }

    private void onLoginFailed(APIError error) {
        EventsManager.getEventBus().post(new SSOLoggedEvent(error));
    }

    /**
     * Only the first form in the page is read. Every input with a non-empty name is stored,
     * including inputs nested anywhere inside the form. A later input with the same name
     * overwrites an earlier one, and an input without a value maps to "".
     */
    private HashMap<String, String> extractFormInfos(final String page) {

        HashMap<String, String> infos = new HashMap<>();
        Document doc = Jsoup.parse(page);

        Elements forms = doc.getElementsByTag("form");
        if (forms.size() > 0) {
            // jsoup builds form tags as FormElement, so the cast holds for an element found by the
            // "form" tag.
            FormElement form = (FormElement) forms.get(0);
            infos.put("action", form.attributes().get("action"));

            Elements inputs = form.getElementsByTag("input");
            for (Element input : inputs) {
                String key = input.attributes().get("name");
                if (!key.isEmpty()) {
                    String value = input.attributes().get("value");
                    infos.put(key, value);
                }
            }
        }
        return infos;
    }
}
