// Replacement for the quake web service the app posts to (getdata.php, getnearby.php), which
// can't be reached from here: a small HTTP server on this machine that answers from two data
// files, quakes.json and cities.json. Start it alone with
//   mvn -q test-compile exec:java -Dexec.mainClass=quakeservice.QuakeService -Dexec.classpathScope=test -Dexec.args=8080
// and point the app at it with the system property quake.api (see README).
package quakeservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuakeService {

  private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
  private static final ChronoUnit[] AGE_UNITS =
      {ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES};
  private static final String[] AGE_NAMES = {"year", "month", "day", "hours", "minutes"};
  private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
      "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
  private static final double EARTH_RADIUS_KM = 6371.0;

  private final JsonArray quakes;
  private final JsonArray cities;
  private final HttpServer server;
  /** Every request body received, oldest first. */
  public final List<JsonObject> requests = new CopyOnWriteArrayList<>();

  /** Serves on the loopback address at the port (0: any free one) from the data files in dir. */
  public QuakeService(int port, File dir) throws IOException {
    quakes = read(new File(dir, "quakes.json"));
    cities = read(new File(dir, "cities.json"));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    QuakeService service = new QuakeService(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
        new File(args.length > 1 ? args[1] : "stubs/quake-service"));
    System.out.println("quake service at " + service.address());
  }

  /** The value for the app's quake.api property. */
  public String address() {
    return "http://localhost:" + server.getAddress().getPort() + "/earthquakeapp/quakeapi/";
  }

  public void stop() {
    server.stop(0);
  }

  private static JsonArray read(File file) throws IOException {
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(reader).getAsJsonArray();
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    boolean nearBy = path.endsWith("/getnearby.php");
    if (!nearBy && !path.endsWith("/getdata.php")) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    JsonObject reply = new JsonObject();
    try {
      JsonObject request = JsonParser.parseReader(
          new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
      requests.add(request);
      JsonArray data = select(request, nearBy);
      reply.addProperty("status", data.size() > 0 ? "1" : "0");
      if (data.size() > 0) {
        reply.add("data", data);
      }
    } catch (RuntimeException e) {
      reply.addProperty("status", "0");
    }
    byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * Quakes of the posted eq_type, either within the posted distance (km) of the posted position,
   * or of the posted reg_type: "india" for quakes in India, anything else for all.
   */
  private JsonArray select(JsonObject request, boolean nearBy) {
    String eqType = request.get("eq_type").getAsString();
    double latitude = request.get("latitude").getAsDouble();
    double longitude = request.get("longitude").getAsDouble();
    double maxDistance = nearBy ? request.get("distance").getAsDouble() : 0;
    boolean indiaOnly = !nearBy && request.has("reg_type")
        && "india".equalsIgnoreCase(request.get("reg_type").getAsString());
    LocalDateTime now = LocalDateTime.now(IST);
    JsonArray data = new JsonArray();
    for (JsonElement element : quakes) {
      JsonObject quake = element.getAsJsonObject();
      if (!eqType.equalsIgnoreCase(quake.get("eq_type").getAsString())
          || indiaOnly && !"India".equalsIgnoreCase(quake.get("country").getAsString())
          || nearBy && distance(latitude, longitude, lat(quake), lon(quake)) > maxDistance) {
        continue;
      }
      JsonObject item = quake.deepCopy();
      LocalDateTime time = LocalDateTime.parse(quake.get("quake_date").getAsString(), DATE);
      for (int i = 0; i < AGE_UNITS.length; i++) {
        long amount = Math.max(0, time.until(now, AGE_UNITS[i]));
        time = time.plus(amount, AGE_UNITS[i]);
        item.addProperty(AGE_NAMES[i], amount);
      }
      item.add("nearByCity", nearestCities(lat(quake), lon(quake)));
      data.add(item);
    }
    return data;
  }

  /** The four cities nearest the quake, with the compass direction of the quake from each. */
  private JsonArray nearestCities(final double latitude, final double longitude) {
    List<JsonObject> sorted = new ArrayList<>();
    for (JsonElement element : cities) {
      sorted.add(element.getAsJsonObject());
    }
    sorted.sort(Comparator.comparingDouble(city -> distance(lat(city), lon(city), latitude, longitude)));
    JsonArray near = new JsonArray();
    for (JsonObject city : sorted.subList(0, Math.min(4, sorted.size()))) {
      JsonObject item = new JsonObject();
      item.add("city", city.get("city"));
      item.add("country", city.get("country"));
      item.addProperty("distance", Math.round(distance(lat(city), lon(city), latitude, longitude) * 10) / 10.0);
      item.addProperty("direction", direction(lat(city), lon(city), latitude, longitude));
      near.add(item);
    }
    return near;
  }

  private static double lat(JsonObject place) {
    return place.get("latitude").getAsDouble();
  }

  private static double lon(JsonObject place) {
    return place.get("longitude").getAsDouble();
  }

  /** Great-circle distance in km (haversine). */
  static double distance(double lat1, double lon1, double lat2, double lon2) {
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.pow(Math.sin(dLat / 2), 2)
        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
  }

  /** Sixteen-point compass direction of the initial bearing from the first point to the second. */
  static String direction(double lat1, double lon1, double lat2, double lon2) {
    double phi1 = Math.toRadians(lat1);
    double phi2 = Math.toRadians(lat2);
    double dLon = Math.toRadians(lon2 - lon1);
    double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(phi2),
        Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon)));
    return DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 22.5) % 16];
  }
}
