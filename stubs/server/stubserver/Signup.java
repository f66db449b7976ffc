// Stands in for the app's backend (part of the stand-in server): sign-up, OTP and verification.
package stubserver;

import java.util.List;
import java.util.Map;

import static stubserver.StubServer.PARAMETER_MISSING;
import static stubserver.StubServer.SHOW_ERROR_MESSAGE;
import static stubserver.StubServer.fleetInfo;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

final class Signup {
    // registration_status values, as the app routes them.
    static final long REGISTERED = 1, AWAITING_OTP = 2, VERIFICATION_REQUIRED = 3, VERIFICATION_PENDING = 4,
            VERIFICATION_SUCCESSFUL = 7;

    private Signup() {
    }

    static void register(StubServer server) {
        server.route("/fleet_signup", Signup::signUp);
        server.route("/verify_fleet_signup_otp", Signup::verifyOtp);
        server.route("/resend_signup_otp", Signup::resendOtp);
        server.route("/submit_signup_template", Signup::submitTemplate);
        server.route("/acknowledge_signup_verification", Signup::acknowledge);
        server.route("/upload_reference_images", Signup::uploadReferenceImage);
    }

    /**
     * /fleet_signup. Params: name, phone, email, password, country_code, device_type, device_token.
     * Answer: data {access_token, fleet_info: FleetInfo} for a new agent with registration_status 2
     * and an OTP to enter (StubServer.getOtp). A known email gives 201.
     */
    static Map<String, Object> signUp(StubServer server, StubServer.Request request) {
        String email = request.require("email");
        if (server.agentByEmail(email) != null) throw refuse(SHOW_ERROR_MESSAGE, "An account with " + email.trim() + " already exists");
        Map<String, Object> template = map(server.seed.get("signup_template"));
        String phone = request.require("country_code") + " " + request.require("phone");
        Map<String, Object> agent = map("fleet_id", server.nextId(), "email", email.trim(),
                "password", request.require("password"), "access_token", server.newToken(),
                "device_token", request.get("device_token"), "name", request.require("name"), "phone", phone,
                "registration_status", AWAITING_OTP, "is_available", "0", "otp", server.newOtp(),
                "fleet_signup_otp_message", "Enter the OTP sent to " + phone,
                "signup_template_name", template.get("name"), "signup_template_data", Json.copy(template.get("fields")));
        server.agents.add(agent);
        server.prepare(agent);
        return ok("Signed up. Enter the OTP sent to your phone", map("access_token", agent.get("access_token"), "fleet_info", fleetInfo(agent)));
    }

    /**
     * /verify_fleet_signup_otp. Params: access_token, otp. Answer: as a login (the app's LoginData:
     * data {fleet_info: [FleetInfo], popup}), the agent now with registration_status 3 (documents
     * to submit) when a signup template exists, else 1. A wrong OTP gives 201.
     */
    static Map<String, Object> verifyOtp(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = awaitingOtp(server, request);
        if (!request.require("otp").trim().equals(agent.get("otp"))) throw refuse(SHOW_ERROR_MESSAGE, "The OTP is incorrect");
        agent.remove("otp");
        agent.put("registration_status", list(agent.get("signup_template_data")).isEmpty() ? REGISTERED : VERIFICATION_REQUIRED);
        return ok("Your phone number is verified", StubServer.loginData(agent));
    }

    /** /resend_signup_otp. Params: access_token. Answer: data {}; a new OTP, never the old one, replaces it. */
    static Map<String, Object> resendOtp(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = awaitingOtp(server, request);
        String otp;
        do otp = server.newOtp(); while (otp.equals(agent.get("otp")));
        agent.put("otp", otp);
        return ok("A new OTP has been sent to " + agent.get("phone"), null);
    }

    private static Map<String, Object> awaitingOtp(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (number(agent.get("registration_status")) != AWAITING_OTP) throw refuse(SHOW_ERROR_MESSAGE, "Your phone number is already verified");
        return agent;
    }

    /**
     * /submit_signup_template. Params: access_token, fields (JSON array of {label, data}),
     * template_name. Answer: data {registration_status: 4}; the values are kept as the fields'
     * fleet_data. An empty mandatory field (required "1") gives 201 naming it.
     */
    static Map<String, Object> submitTemplate(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        List<Object> submitted = request.array("fields");
        List<Map<String, Object>> template = list(agent.get("signup_template_data"));
        for (Map<String, Object> field : template) {
            String value = "";
            for (Object item : submitted) {
                if (String.valueOf(field.get("label")).equals(map(item).get("label"))) value = String.valueOf(map(item).get("data"));
            }
            if (number(field.get("required")) == 1 && value.trim().isEmpty()) {
                throw refuse(SHOW_ERROR_MESSAGE, "Please fill in " + field.get("display_name"));
            }
            field.put("fleet_data", value);
        }
        if (template.isEmpty()) throw refuse(PARAMETER_MISSING, "No signup template to submit");
        agent.put("registration_status", VERIFICATION_PENDING);
        agent.put("fleet_signup_info", "Your documents have been submitted and are being verified.");
        return ok("Your documents have been submitted", map("registration_status", VERIFICATION_PENDING));
    }

    /**
     * /acknowledge_signup_verification. Params: access_token. Answer: data {registration_status: 1}.
     * Only an agent whose verification succeeded (status 7) may acknowledge; others get 201.
     */
    static Map<String, Object> acknowledge(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (number(agent.get("registration_status")) != VERIFICATION_SUCCESSFUL) throw refuse(SHOW_ERROR_MESSAGE, "Your verification is not complete yet");
        agent.put("registration_status", REGISTERED);
        return ok("Welcome aboard", map("registration_status", REGISTERED));
    }

    /** /upload_reference_images (multipart). Params: file ref_image. Answer: data {ref_image: URL}. */
    static Map<String, Object> uploadReferenceImage(StubServer server, StubServer.Request request) {
        StubServer.Upload image = request.files.get("ref_image");
        if (image == null) throw refuse(PARAMETER_MISSING, "ref_image is missing");
        return ok("Image uploaded", map("ref_image", server.store(image)));
    }
}
