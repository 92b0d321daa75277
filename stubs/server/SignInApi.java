// Stand-in for the sign-in part of the app's server (accounts): a plain sign-in service that keeps the
// users registered through it in memory, checks their passwords and hands out bearer tokens. Third-party
// sign-ins (WeChat, QQ) can't be checked with those services: any non-empty code or openid is a user; a
// phone's one-key token is read back to the number that the carrier stand-in put in it.
package server;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInApi {
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final java.util.concurrent.atomic.AtomicLong lastId = new java.util.concurrent.atomic.AtomicLong();
    /** Off unless a test turns it on: registration then asks for an image captcha first (40003). */
    public volatile boolean captchaRequired;

    /** The answer to a user/ call, or null for any other path. */
    JSONObject handle(String path, JSONObject body) throws Exception {
        String username = body.optString("username");
        String password = body.optString("password");
        switch (path) {
            case "user/register":
                if (captchaRequired) {
                    if (body.optString("captchaToken").isEmpty()) {
                        return answer(40003, "captcha required", null);
                    }
                    String expected = captchas.remove(body.optString("captchaToken"));
                    if (expected == null || !expected.equalsIgnoreCase(body.optString("captchaContent"))) {
                        return answer(40004, "incorrect captcha", null);
                    }
                }
                if (!username.matches(body.optInt("type") == 1 ? "[^@\\s]+@[^@\\s]+\\.[^@\\s]+" : "[A-Za-z0-9_]{6,16}")) {
                    return answer(50031, "invalid username", null);
                }
                if (password.length() < 6 || password.length() > 16) {
                    return answer(40001, "invalid password", null);
                }
                if (users.putIfAbsent(username, newUser(username, password)) != null) {
                    return answer(50030, "username registered", null);
                }
                return answer(200, "ok", null);
            case "user/login": {
                JSONObject user = users.get(username);
                if (user == null || !user.has("password") || !user.getString("password").equals(password)) {
                    return answer(40002, "wrong username or password", null);
                }
                return answer(200, "ok", token(username));
            }
            case "user/login/third": {
                JSONObject extra = body.getJSONObject("extra");
                String id = extra.optString("code", extra.optString("openid"));
                // phone: the carrier's token, which its stand-in makes from the SIM's number (Base64)
                String phone = extra.has("token") ? new String(java.util.Base64.getUrlDecoder().decode(extra.getString("token"))) : null;
                if (phone != null ? !phone.matches("\\+?[0-9]{7,15}") : id.isEmpty()) {
                    return answer(40002, phone != null ? "invalid token" : "no code", null);
                }
                username = body.optString("provider") + "_" + (phone != null ? phone : id);
                JSONObject user = newUser(username, null);
                users.putIfAbsent(username, phone == null ? user : user.put("phone", phone).put("phoneVerified", true));
                return answer(200, "ok", token(username));
            }
            case "user/info":
            case "user/invitation": {
                String name = tokens.get(body.optString("accessToken"));
                if (name == null) {
                    return answer(401, "unauthorized", null);
                }
                JSONObject user = new JSONObject(users.get(name).toString());
                user.remove("password");
                return answer(200, "ok", path.equals("user/info") ? user
                        : new JSONObject().put("rule", "").put("shareDesc", user.getString("promote_code")));
            }
            case "user/captcha": {
                String token = UUID.randomUUID().toString();
                String code = code(4);
                captchas.put(token, code);
                // the image: the answer drawn in black on white, as a PNG data URL
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, 120, 40);
                g.setColor(java.awt.Color.BLACK);
                g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 24));
                g.drawString(code, 30, 28);
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, "png", png);
                return answer(200, "ok", new JSONObject().put("token", token)
                        .put("imageUrl", "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png.toByteArray())));
            }
            default:
                return null;
        }
    }

    /** The answer of a captcha token (what its image shows). */
    public String captchaAnswer(String token) {
        return captchas.get(token);
    }

    private JSONObject newUser(String username, String password) throws Exception {
        return new JSONObject().put("id", lastId.incrementAndGet()).put("username", username).put("password", password).put("gold", 0)
                .put("promote_code", code(8)).put("promote_success_times", 0).put("promote_total_awards", 0);
    }

    private JSONObject token(String username) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return new JSONObject().put("accessToken", token).put("tokenType", "Bearer").put("expiresIn", 7200).put("scope", "all");
    }

    private synchronized String code(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(36)));
        }
        return code.toString();
    }

    private static JSONObject answer(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }
}
