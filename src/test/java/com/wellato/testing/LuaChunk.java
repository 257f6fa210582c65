package com.wellato.testing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A Lua chunk as the start script builds one: the source compiled by luac5.1. */
public final class LuaChunk {
    private LuaChunk() {
    }

    /** The compiled chunk; luac's output is the failure message if it refuses the source. */
    public static byte[] compile(String source) throws Exception {
        File dir = Files.createTempDirectory("lua").toFile();
        File lua = new File(dir, "test.lua");
        File luac = new File(dir, "test.luac");
        Files.write(lua.toPath(), source.getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder("luac5.1", "-o", luac.getPath(), lua.getPath()).redirectErrorStream(true).start();
        assertEquals(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8), 0, p.waitFor());
        return Files.readAllBytes(luac.toPath());
    }
}
