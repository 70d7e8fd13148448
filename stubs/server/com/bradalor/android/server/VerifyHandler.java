// Stand-in for the slide-check server that the bundled ctrip/android/view/slideviewlib library
// calls (risk_inspect_app, verify_slider_app, refresh_text_app, verify_text_app, at any path
// prefix such as /verify/). It speaks the library's protocol: JSON params signed with MD5, the
// messages AES-encrypted with the keys of ctrip's KeyConstants. Every phone gets the slider; a
// slide quicker than MIN_SLIDE_MILLIS gets the tap-the-characters check instead, with images it
// draws here and taps checked against where it drew the characters.
package com.bradalor.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import ctrip.android.view.slideviewlib.KeyConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class VerifyHandler implements HttpHandler {
    /** A slide that reaches the end quicker than this is judged too quick for a hand. */
    static final long MIN_SLIDE_MILLIS = 300;
    static final int IMAGE_WIDTH = 300, IMAGE_HEIGHT = 150, CHARACTERS = 3;
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";

    /** Where each open tap check drew its characters, in the order to tap them, by its token. */
    final Map<String, List<Rectangle>> drawn = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public VerifyHandler() {
        try {
            PBEKeySpec spec = new PBEKeySpec(KeyConstants.AES_KEY.toCharArray(),
                    KeyConstants.AES_SALT.getBytes(StandardCharsets.UTF_8), 1000, 128);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        iv = new IvParameterSpec(KeyConstants.AES_IV.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject answer = new JsonObject();
        try {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject result = answer(name, request);
            if (result == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
            answer.addProperty("result", result.toString());
        } catch (RuntimeException | GeneralSecurityException e) {
            answer.addProperty("code", 1);
            answer.addProperty("message", String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String name, JsonObject request) throws GeneralSecurityException, IOException {
        String sign = md5(param(request, "verify_msg") + param(request, "dimensions") + param(request, "extend_param")
                + param(request, "captcha_type") + param(request, "token"));
        if (!sign.equals(param(request, "sign"))) {
            throw new IllegalArgumentException("sign does not match");
        }
        String rid = param(request, "rid");
        switch (name) {
            case "risk_inspect_app":
                // no risk engine here: every phone gets the slider
                return result(UUID.randomUUID().toString(), "", "1", "Slider");
            case "verify_slider_app": {
                JsonObject slide = decrypt(param(request, "verify_msg"));
                return slide.get("slidingTime").getAsLong() < MIN_SLIDE_MILLIS ? challenge(rid) : passed(rid);
            }
            case "refresh_text_app":
                drawn.remove(param(request, "token"));
                return challenge(rid);
            case "verify_text_app": {
                List<Rectangle> boxes = drawn.remove(param(request, "token"));
                JsonArray taps = JsonParser.parseString(decrypt(param(request, "verify_msg")).get("value").getAsString()).getAsJsonArray();
                return boxes != null && tappedInOrder(boxes, taps) ? passed(rid) : challenge(rid);
            }
            default:
                return null;
        }
    }

    private static boolean tappedInOrder(List<Rectangle> boxes, JsonArray taps) {
        if (taps.size() != boxes.size()) {
            return false;
        }
        for (int i = 0; i < taps.size(); i++) {
            JsonObject tap = taps.get(i).getAsJsonObject();
            if (!boxes.get(i).contains(tap.get("x").getAsInt(), tap.get("y").getAsInt())) {
                return false;
            }
        }
        return true;
    }

    private JsonObject passed(String rid) {
        return result(rid, UUID.randomUUID().toString(), "0", "");
    }

    /** A new tap check: the characters drawn at free places on the big image, in order on the small one. */
    private JsonObject challenge(String rid) throws GeneralSecurityException, IOException {
        BufferedImage big = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        BufferedImage small = new BufferedImage(CHARACTERS * 30 + 10, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D bigGraphics = canvas(big, new Color(0xDDE6F0));
        Graphics2D smallGraphics = canvas(small, Color.WHITE);
        FontMetrics metrics = bigGraphics.getFontMetrics();
        List<Rectangle> boxes = new ArrayList<>();
        while (boxes.size() < CHARACTERS) {
            String letter = String.valueOf(LETTERS.charAt(random.nextInt(LETTERS.length())));
            Rectangle box = new Rectangle(random.nextInt(IMAGE_WIDTH - 40), random.nextInt(IMAGE_HEIGHT - 40), 40, 40);
            boolean free = true;
            for (Rectangle other : boxes) {
                free &= !other.intersects(box);
            }
            if (free) {
                int baseline = box.y + (box.height + metrics.getAscent() - metrics.getDescent()) / 2;
                bigGraphics.drawString(letter, box.x + (box.width - metrics.stringWidth(letter)) / 2, baseline);
                smallGraphics.drawString(letter, 10 + boxes.size() * 30, 32);
                boxes.add(box);
            }
        }
        String token = UUID.randomUUID().toString();
        drawn.put(token, boxes);
        JsonObject result = result(rid, token, "1", "Select");
        JsonObject images = new JsonObject();
        images.addProperty("big_image", png(big));
        images.addProperty("small_image", png(small));
        result.getAsJsonObject("risk_info").add("process_value", images);
        JsonObject param = new JsonObject();
        param.addProperty("auto", encrypt(String.valueOf(CHARACTERS)));
        result.add("param", param);
        return result;
    }

    private static Graphics2D canvas(BufferedImage image, Color background) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setColor(background);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(new Color(0x333333));
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        return graphics;
    }

    private static JsonObject result(String rid, String token, String riskLevel, String processType) {
        JsonObject riskInfo = new JsonObject();
        riskInfo.addProperty("risk_level", riskLevel);
        riskInfo.addProperty("process_type", processType);
        JsonObject result = new JsonObject();
        result.addProperty("rid", rid);
        result.addProperty("token", token);
        result.add("risk_info", riskInfo);
        return result;
    }

    private static String param(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String md5(String text) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject decrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return JsonParser.parseString(new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
