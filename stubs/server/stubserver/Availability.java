// Stands in for the app's backend (part of the stand-in server): the agent's schedule of 15-minute
// slots (0 available, 1 unavailable, 2 busy with a task).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.AVAILABILITY_STATUS_CHANGED;
import static stubserver.StubServer.PARAMETER_MISSING;
import static stubserver.StubServer.list;
import static stubserver.StubServer.map;
import static stubserver.StubServer.number;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.refuse;
import static stubserver.StubServer.reply;

/**
 * The schedule is kept per agent as {"dates": {"yyyy-MM-dd": s}, "weekly": {"1".."7": s}} where s
 * holds one character per slot ('0' or '1'); a date without an entry takes its weekday's, else
 * all available. Slots where a task of the day lies (the task's slot and the next three) are busy.
 */
final class Availability {
    private static final int SLOTS = 96;

    private Availability() {
    }

    static void register(StubServer server) {
        server.route("/get_week_availablilty", Availability::weekAvailability);
        server.route("/set_day_availablilty", Availability::setDayAvailability);
    }

    /**
     * /get_week_availablilty. Params: access_token, local_date_time (today; its first 10
     * characters yyyy-MM-dd), blank_array_check (1 = list the days even when nothing is set).
     * Answer (the app's AvailabilityData): data {fleet_calendar__edit_status, days: [{local_date_time
     * "yyyy-MM-dd'T'00:00:00.000Z", is_day_blocked (1 = every slot unavailable), slots: [96 x
     * {slot_timming "HH:mm", available_status}]}]} for availability_days_limit days (7 when unset)
     * from that date. An agent whose fleet_calendar__view_status is not "1" gets 205 with a message.
     */
    static Map<String, Object> weekAvailability(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (number(agent.get("fleet_calendar__view_status")) != 1) {
            return reply(AVAILABILITY_STATUS_CHANGED, "Your schedule is no longer shown to you", flags(agent));
        }
        LocalDate from = StubServer.date(request, "local_date_time");
        Map<String, Object> schedule = map(agent.get("schedule"));
        long limit = number(agent.get("availability_days_limit")) == 0 ? 7 : number(agent.get("availability_days_limit"));
        List<Object> days = new ArrayList<>();
        boolean blank = map(schedule.get("dates")).isEmpty() && map(schedule.get("weekly")).isEmpty();
        for (int i = 0; i < limit && (!blank || number(request.get("blank_array_check")) == 1); i++) {
            LocalDate date = from.plusDays(i);
            char[] statuses = statuses(agent, date);
            List<Object> slots = new ArrayList<>();
            boolean blocked = true;
            for (int slot = 0; slot < SLOTS; slot++) {
                slots.add(map("slot_timming", String.format("%02d:%02d", slot / 4, slot % 4 * 15), "available_status", (long) (statuses[slot] - '0')));
                blocked &= statuses[slot] == '1';
            }
            days.add(map("local_date_time", date + "T00:00:00.000Z", "is_day_blocked", blocked ? 1L : 0L, "slots", slots));
        }
        return ok("Availability", map("fleet_calendar__edit_status", number(agent.get("fleet_calendar__edit_status")), "days", days));
    }

    /**
     * /set_day_availablilty. Params: access_token, local_date_time (the day), calendar_information_json
     * (JSON array of {slot_timming "HH:mm", available_status 0 or 1}, the slots to change),
     * copy_to_date_json (optional JSON array of {local_date_time}: other days to give the same
     * slots), every_week_status (1 = also that weekday of every week). Answer: data {}. An agent
     * whose fleet_calendar__edit_status is not "1" gets 205 with data {fleet_calendar__edit_status,
     * fleet_calendar__view_status}.
     */
    static Map<String, Object> setDayAvailability(StubServer server, StubServer.Request request) {
        Map<String, Object> agent = server.agent(request);
        if (number(agent.get("fleet_calendar__edit_status")) != 1) {
            return reply(AVAILABILITY_STATUS_CHANGED, "You can no longer change your schedule", flags(agent));
        }
        LocalDate date = StubServer.date(request, "local_date_time");
        char[] own = stored(agent, date);
        for (Object change : request.array("calendar_information_json")) {
            String[] time = String.valueOf(map(change).get("slot_timming")).split(":");
            int slot = Integer.parseInt(time[0].trim()) * 4 + Integer.parseInt(time[1].trim()) / 15;
            long status = number(map(change).get("available_status"));
            if (slot < 0 || slot >= SLOTS || (status != 0 && status != 1)) throw refuse(PARAMETER_MISSING, "Invalid slot " + change);
            own[slot] = (char) ('0' + status);
        }
        List<LocalDate> dates = new ArrayList<>();
        dates.add(date);
        if (request.get("copy_to_date_json") != null) {
            for (Object copy : request.array("copy_to_date_json")) {
                String text = String.valueOf(map(copy).get("local_date_time"));
                dates.add(LocalDate.parse(text.substring(0, Math.min(10, text.length()))));
            }
        }
        Map<String, Object> schedule = map(agent.get("schedule"));
        for (LocalDate d : dates) {
            map(schedule.get("dates")).put(d.toString(), new String(own));
            if (number(request.get("every_week_status")) == 1) {
                map(schedule.get("weekly")).put(String.valueOf(d.getDayOfWeek().getValue()), new String(own));
            }
        }
        return ok("Your availability has been saved", null);
    }

    /** The agent's own choice for a date: its entry, else its weekday's, else all available. */
    private static char[] stored(Map<String, Object> agent, LocalDate date) {
        Map<String, Object> schedule = map(agent.get("schedule"));
        Object own = map(schedule.get("dates")).get(date.toString());
        if (own == null) own = map(schedule.get("weekly")).get(String.valueOf(date.getDayOfWeek().getValue()));
        if (own != null) return ((String) own).toCharArray();
        char[] free = new char[SLOTS];
        Arrays.fill(free, '0');
        return free;
    }

    /** The stored choice with the slots of the day's open tasks marked busy. */
    private static char[] statuses(Map<String, Object> agent, LocalDate date) {
        char[] statuses = stored(agent, date);
        for (Map<String, Object> task : Tasks.ofDate(agent, date)) {
            if (Tasks.isCompleted(task)) continue;
            String time = String.valueOf(task.get("job_time")).substring(11);
            int slot = Integer.parseInt(time.substring(0, 2)) * 4 + Integer.parseInt(time.substring(3, 5)) / 15;
            for (int i = slot; i < Math.min(SLOTS, slot + 4); i++) statuses[i] = '2';
        }
        return statuses;
    }

    private static Map<String, Object> flags(Map<String, Object> agent) {
        return map("fleet_calendar__edit_status", number(agent.get("fleet_calendar__edit_status")),
                "fleet_calendar__view_status", number(agent.get("fleet_calendar__view_status")));
    }
}
