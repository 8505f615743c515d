// Stand-in for the app's web host: login, sign-up, token hand-over and placeholder pages.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static apiserver.Store.str;

/**
 * The web host's pages as WebActivity uses them. The e-mail login (".../account/mail_login/",
 * ".../account/login", ".../contact/login", ".../inquiry/login") and sign-up (".../account/input1/")
 * pages show a form on GET; its POST (form-urlencoded: mail_address, password, and user_name for
 * sign-up; access_token carries the access-token header the page was opened with) logs the user
 * in, ties that access-token to a new API token and sends the page to
 * goodroom://android/login/get_token. /account/sp_access/?token=<access-token> then answers with
 * the API token in the rooms-api-token header. Any other path gets a small placeholder page.
 */
final class WebPages {
    private static final String HTML = "text/html; charset=utf-8";

    private WebPages() {
    }

    static ApiServer.Answer page(Store st, ApiServer.Req r) {
        String p = r.path;
        if (p.startsWith("/account/sp_access")) {
            String token = st.accessKeys.get(r.get("token"));
            boolean found = token != null && st.tokens.containsKey(token);
            ApiServer.Answer a = ApiServer.text("application/json; charset=utf-8", found ? "{\"result\":\"success\"}" : "{\"result\":\"failure\"}");
            if (found) a.headers.put("rooms-api-token", token);
            return a;
        }
        String key = r.get("access_token").isEmpty() ? r.header("access-token") : r.get("access_token");
        boolean post = r.method.equals("POST");
        boolean loggedIn = st.tokens.containsKey(r.header("rooms-api-token"));
        boolean signUp = p.contains("/account/input1");
        if (!loggedIn && (signUp || p.matches(".*/(account/mail_login|account/login|contact/login|inquiry/login)/?"))) {
            if (!post || key.isEmpty()) return form(p, key, signUp, post ? "アプリから開いてください。" : "");
            String mail = r.get("mail_address").trim(), password = r.get("password");
            JsonObject u = st.userByMail(mail);
            if (signUp) {
                if (mail.isEmpty() || password.isEmpty()) return form(p, key, true, "メールアドレスとパスワードを入力してください。");
                if (u != null) return form(p, key, true, "このメールアドレスは登録済みです。");
                String name = r.get("user_name").isEmpty() ? mail.replaceAll("@.*", "") : r.get("user_name");
                u = st.createUser(name, mail, password);
            } else if (u == null || password.isEmpty() || !password.equals(str(u, "password"))) {
                return form(p, key, false, "メールアドレスかパスワードが違います。");
            }
            // The app then fetches the token with this access-token from sp_access.
            st.accessKeys.put(key, st.login(str(u, "user_id")));
            return html("ログイン完了", "<script>location.href='goodroom://android/login/get_token';</script>"
                    + "<p><a href=\"goodroom://android/login/get_token\">アプリに戻る</a></p>");
        }
        if (p.startsWith("/account/select")) {
            return html("ログイン・会員登録", "<p><a href=\"/tokyo/account/mail_login/\">メールアドレスでログイン</a></p>"
                    + "<p><a href=\"/tokyo/account/input1/\">メールアドレスで会員登録</a></p>");
        }
        return html(title(st, r), "<p>" + esc(p) + "</p>");
    }

    private static ApiServer.Answer form(String path, String key, boolean signUp, String error) {
        return html(signUp ? "会員登録" : "ログイン", "<p style=\"color:red\">" + esc(error) + "</p><form method=\"post\" action=\"" + esc(path) + "\">"
                + "<input type=\"hidden\" name=\"access_token\" value=\"" + esc(key) + "\">"
                + (signUp ? "<p><input name=\"user_name\" placeholder=\"お名前\"></p>" : "")
                + "<p><input name=\"mail_address\" type=\"email\" placeholder=\"メールアドレス\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"パスワード\"></p>"
                + "<p><button type=\"submit\">" + (signUp ? "登録する" : "ログイン") + "</button></p></form>");
    }

    /** A column's title for journal pages, a rent's for detail pages. */
    private static String title(Store st, ApiServer.Req r) {
        for (JsonElement c : st.seed.getAsJsonObject("columns").getAsJsonArray("items")) {
            if (r.path.startsWith("/journal") && c.getAsJsonArray().get(0).getAsString().equals(r.get("p"))) return c.getAsJsonArray().get(2).getAsString();
        }
        JsonObject rent = st.rentById.get(r.path.replaceAll(".*/", ""));
        return r.path.contains("/detail/") && rent != null ? str(rent, "title") : "グッドルーム";
    }

    private static ApiServer.Answer html(String title, String body) {
        return ApiServer.text(HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
