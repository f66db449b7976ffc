// Stands in for the app's backend (part of the stand-in server): sign-in, sign-out and passwords.
package stubserver;

import java.util.Map;

import static stubserver.StubServer.SHOW_ERROR_MESSAGE;
import static stubserver.StubServer.loginData;
import static stubserver.StubServer.map;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

final class Auth {
    private Auth() {
    }

    static void register(StubServer server) {
        server.route("/fleet_login", Auth::fleetLogin);
        server.route("/fleet_access_token_login", Auth::accessTokenLogin);
        server.route("/fleet_logout", Auth::logout);
        server.route("/fleet_forgot_password_from_email", Auth::forgotPassword);
        server.route("/users_forgot_password_from_email", Auth::forgotPassword);
        server.route("/fleet_change_password", Auth::changePassword);
    }

    /**
     * /fleet_login. Params: email, password, device_token, device_type, latitude, longitude,
     * app_version, device_os, device_desc, imei_number, store_version, bat_lvl, version.
     * Answer: data {fleet_info: [FleetInfo], popup: Popup} (the app's LoginData). An unknown email or
     * a wrong password gives 201 with a message. The agent keeps its token; one logged out gets a
     * new one.
     */
    static Map<String, Object> fleetLogin(StubServer server, StubServer.Request request) {
        String email = request.require("email");
        String password = request.require("password");
        Map<String, Object> agent = server.agentByEmail(email);
        if (agent == null) throw refuse(SHOW_ERROR_MESSAGE, "No account is registered with " + email.trim());
        if (!password.equals(agent.get("password"))) throw refuse(SHOW_ERROR_MESSAGE, "The password is incorrect");
        if (agent.get("access_token") == null) agent.put("access_token", server.newToken());
        return signIn(agent, request);
    }

    /**
     * /fleet_access_token_login. Params: as /fleet_login, with access_token instead of email and
     * password. Answer: as /fleet_login; an unknown token gives 101.
     */
    static Map<String, Object> accessTokenLogin(StubServer server, StubServer.Request request) {
        return signIn(server.agent(request), request);
    }

    private static Map<String, Object> signIn(Map<String, Object> agent, StubServer.Request request) {
        if (request.get("device_token") != null) agent.put("device_token", request.get("device_token"));
        if (request.get("latitude") != null) agent.put("latitude", request.get("latitude"));
        if (request.get("longitude") != null) agent.put("longitude", request.get("longitude"));
        return ok("Logged in successfully", loginData(agent));
    }

    /** /fleet_logout. Params: access_token. Answer: data {}. The token stops working. */
    static Map<String, Object> logout(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        agent.put("access_token", null);
        agent.remove("device_token");
        return ok("Logged out successfully", null);
    }

    /**
     * /fleet_forgot_password_from_email and /users_forgot_password_from_email. Params: email.
     * Answer: data {}, the message says where the reset link went; an unknown email gives 201.
     */
    static Map<String, Object> forgotPassword(StubServer server, StubServer.Request request) {
        String email = request.require("email");
        Map<String, Object> agent = server.agentByEmail(email);
        if (agent == null) throw refuse(SHOW_ERROR_MESSAGE, "No account is registered with " + email.trim());
        agent.put("password_reset_requested", Boolean.TRUE);
        return ok("A link to reset your password has been sent to " + agent.get("email"), null);
    }

    /**
     * /fleet_change_password. Params: access_token, old_password, new_password. Answer: data
     * {access_token} (a new token; the old one stops working). A wrong old password gives 201.
     */
    static Map<String, Object> changePassword(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        String oldPassword = request.require("old_password");
        String newPassword = request.require("new_password");
        if (!oldPassword.equals(agent.get("password"))) throw refuse(SHOW_ERROR_MESSAGE, "The current password is incorrect");
        agent.put("password", newPassword);
        agent.put("access_token", server.newToken());
        return ok("Your password has been changed", map("access_token", agent.get("access_token")));
    }
}
