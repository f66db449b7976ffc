// Stands in for the app's backend (part of the stand-in server): the agent's profile, duty status
// and the path the agent travels.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.SHOW_ERROR_MESSAGE;
import static stubserver.StubServer.SUCCESSFUL;
import static stubserver.StubServer.fleetInfo;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.maps;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;

final class Profile {
    private Profile() {
    }

    static void register(StubServer server) {
        server.route("/edit_profile_information2", Profile::editProfile);
        server.route("/change_fleet_status", Profile::changeFleetStatus);
        server.route("/update_fleet_location", Profile::updateFleetLocation);
        server.route("/get_fleet_history", Profile::fleetHistory);
    }

    /**
     * /edit_profile_information2, form-encoded (ApiInterface.editProfile) or multipart
     * (uploadProfilePic). Params: access_token, timezone, device_type, device_token, and any of:
     * file fleet_image; username (the name), first_name, last_name, phone; old_password with
     * new_password; transport_type, transport_desc, license, color. Answer: data {fleetImage: URL
     * of the picture, fleet_info: FleetInfo}. A wrong old password gives 201 and changes nothing.
     */
    static Map<String, Object> editProfile(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (request.get("new_password") != null && !String.valueOf(request.get("old_password")).equals(agent.get("password"))) {
            throw refuse(SHOW_ERROR_MESSAGE, "The current password is incorrect");
        }
        if (request.get("new_password") != null) agent.put("password", request.get("new_password"));
        if (request.get("username") != null) agent.put("name", request.get("username"));
        for (String key : new String[]{"first_name", "last_name", "phone", "transport_type", "transport_desc", "license",
                "color", "timezone", "device_token"}) {
            if (request.get(key) != null) agent.put(key, request.get(key));
        }
        StubServer.Upload image = request.files.get("fleet_image");
        if (image != null) {
            agent.put("fleet_image", server.store(image));
            agent.put("fleet_thumb_image", agent.get("fleet_image"));
        }
        return ok("Your profile has been updated", map("fleetImage", agent.get("fleet_image"), "fleet_info", fleetInfo(agent)));
    }

    /**
     * /change_fleet_status. Params: access_token, is_available (1 on duty, 0 off duty), lat, lng.
     * Answer: data {is_available}.
     */
    static Map<String, Object> changeFleetStatus(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        long available = number(request.require("is_available")) == 1 ? 1 : 0;
        agent.put("is_available", String.valueOf(available));
        return ok(available == 1 ? "You are on duty" : "You are off duty", map("is_available", available));
    }

    /**
     * /update_fleet_location. Params: access_token, location (JSON array of {lat, lng, tm_stmp,
     * acc, alt, spd, mock, gps, net, bat_lvl, ...}). Answer: data {}; the points are kept, and the
     * last one becomes the agent's position.
     */
    static Map<String, Object> updateFleetLocation(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        List<Object> points = request.array("location");
        for (Object point : points) {
            Map<String, Object> p = map(point);
            list(agent.get("locations")).add(p);
            agent.put("latitude", String.valueOf(p.get("lat")));
            agent.put("longitude", String.valueOf(p.get("lng")));
        }
        return ok(points.size() + " locations saved", null);
    }

    /**
     * /get_fleet_history. Params: access_token, date (yyyy-MM-dd). Answer (the app's
     * PathHistoryData): data {distance_in_metres: "<whole metres>", distance_in: "KM", time_in_sec,
     * completed_tasks, path_history: [{lat, lng, tm_stmp}]} from the points sent that day.
     */
    static Map<String, Object> fleetHistory(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        LocalDate date = StubServer.date(request, "date");
        List<Object> path = new ArrayList<>();
        double metres = 0;
        Map<String, Object> previous = null;
        for (Map<String, Object> point : maps(agent.get("locations"))) {
            long time = number(point.get("tm_stmp"));
            if (!Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().equals(date)) continue;
            if (previous != null) metres += distance(previous, point);
            path.add(map("lat", point.get("lat"), "lng", point.get("lng"), "tm_stmp", time));
            previous = point;
        }
        long seconds = path.size() < 2 ? 0
                : (number(map(path.get(path.size() - 1)).get("tm_stmp")) - number(map(path.get(0)).get("tm_stmp"))) / 1000;
        long completed = 0;
        for (Map<String, Object> task : Tasks.ofDate(agent, date)) {
            if (number(task.get("job_status")) == SUCCESSFUL) completed++;
        }
        return ok("Path history", map("distance_in_metres", String.valueOf(Math.round(metres)), "distance_in", "KM",
                "time_in_sec", seconds, "completed_tasks", completed, "path_history", path));
    }

    /** Great-circle distance in metres. */
    private static double distance(Map<String, Object> a, Map<String, Object> b) {
        double lat1 = Math.toRadians(Double.parseDouble(String.valueOf(a.get("lat"))));
        double lat2 = Math.toRadians(Double.parseDouble(String.valueOf(b.get("lat"))));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(String.valueOf(b.get("lng"))) - Double.parseDouble(String.valueOf(a.get("lng"))));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
