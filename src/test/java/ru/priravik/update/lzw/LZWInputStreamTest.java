package ru.priravik.update.lzw;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class LZWInputStreamTest {

	/**
	 * squares.Z is the text below as "compress -b10" writes it: codes grow from 9 to 10 bits, the
	 * table fills and is cleared, each time after the padding of the code group.
	 */
	@Test
	public void decodesCodeWidthChangesAndClears() throws IOException {
		final StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 700; i++)
			expected.append(i == 0 ? "" : " ").append(i * i % 9973);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new LZWInputStream(getClass().getResourceAsStream("squares.Z"))) {
			final byte[] buffer = new byte[100];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
		assertEquals(expected.toString(), out.toString("US-ASCII"));
	}

}
