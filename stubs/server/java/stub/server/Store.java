// Part of the backend stand-in (see StubServer): reads and writes the JSON files of its work dir.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    final File dir;

    Store(File dir) {
        this.dir = dir;
    }

    File file(String rel) {
        return new File(dir, rel);
    }

    boolean exists(String rel) {
        return file(rel).isFile();
    }

    synchronized JsonElement read(String rel) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file(rel).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonObject readObject(String rel) {
        return read(rel).getAsJsonObject();
    }

    synchronized void write(String rel, JsonElement value) {
        File f = file(rel);
        f.getParentFile().mkdirs();
        File tmp = new File(f.getPath() + ".tmp");
        try {
            Files.write(tmp.toPath(), PRETTY.toJson(value).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An AWS-style error: HTTP status, error type and message. */
    static final class AwsError extends Exception {
        final int status;
        final String type;

        AwsError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }
}
