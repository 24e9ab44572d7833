/*
 * Unpacks compress data lazily while it is being read. The first fill calls readHeader, which
 * checks the magic bytes and the flags and sizes the dictionary tables to 2^maxBits entries.
 * readCode pulls codes of the current width from a bit buffer, and fill expands one code into its
 * string in out, growing the dictionary and the code width as it goes. read, the array read and
 * skip drain out and call fill whenever out is empty, so output is produced one code's string at a
 * time.
 */
package ru.priravik.update.lzw;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the "compress" content encoding: the Unix compress (.Z) format, LZW codes of 9 up to
 * maxbits bits, least significant bit first, with the block-mode clear code 256.
 */
public class LZWInputStream extends FilterInputStream {

	private static final int CLEAR = 256;

	private boolean headerRead, eof;
	private boolean blockMode;
	private int maxBits;
	private int[] prefix;
	private byte[] suffix;
	private byte[] stack;
	private int tableSize, codeSize, prevCode = -1;
	private int bitBuffer, bitCount;
	private long codesInGroup;

	private final byte[] out = new byte[1 << 16];
	private int outPos, outLen;

	public LZWInputStream(InputStream in) {
		super(in);
	}

	private void readHeader() throws IOException {
		headerRead = true;
		if (in.read() != 0x1f || in.read() != 0x9d)
			throw new IOException("not compress data");
		final int flags = in.read();
		if (flags < 0)
			throw new IOException("truncated compress header");
		blockMode = (flags & 0x80) != 0;
		maxBits = flags & 0x1f;
		if (maxBits < 9 || maxBits > 16)
			throw new IOException("unsupported maxbits " + maxBits);
		prefix = new int[1 << maxBits];
		suffix = new byte[1 << maxBits];
		stack = new byte[1 << maxBits];
		for (int i = 0; i < 256; i++)
			suffix[i] = (byte) i;
		// In block mode code 256 is reserved for CLEAR, so the first new entry is 257.
		tableSize = blockMode ? 257 : 256;
		codeSize = 9;
	}

	private int readCode() throws IOException {
		while (bitCount < codeSize) {
			final int b = in.read();
			if (b < 0)
				return -1;
			// New bytes go above the bits still held, so codes come out least significant bit
			// first. At most 15 leftover bits plus 8 new ones must fit in the int.
			bitBuffer |= b << bitCount;
			bitCount += 8;
		}
		final int code = bitBuffer & ((1 << codeSize) - 1);
		bitBuffer >>>= codeSize;
		bitCount -= codeSize;
		codesInGroup++;
		return code;
	}

	/** compress writes codes in groups of 8; when the width changes the rest of a group is padding. */
	private void realign() throws IOException {
		// Reads and discards the rest of the current group of eight codes at the old width before
		// the width or the table changes.
		while (codesInGroup % 8 != 0) {
			if (readCode() < 0)
				break;
		}
		codesInGroup = 0;
		bitBuffer = 0;
		bitCount = 0;
	}

	private byte firstChar(int code) {
		while (code >= 256)
			code = prefix[code];
		return (byte) code;
	}

	/** Decodes codes until some output is ready; false at the end of the data. */
	private boolean fill() throws IOException {
		if (!headerRead)
			readHeader();
		while (!eof) {
			final int code = readCode();
			if (code < 0) {
				eof = true;
				break;
			}
			if (blockMode && code == CLEAR) {
				tableSize = 257;
				realign();
				codeSize = 9;
				prevCode = -1;
				continue;
			}
			int cur;
			if (code < tableSize) {
				cur = code;
				if (prevCode >= 0)
					addEntry(prevCode, firstChar(code));
			} else if (code == tableSize && prevCode >= 0) {
				addEntry(prevCode, firstChar(prevCode));
				cur = code;
			} else {
				throw new IOException("corrupt compress data");
			}
			int sp = 0;
			while (cur >= 256) {
				stack[sp++] = suffix[cur];
				cur = prefix[cur];
			}
			stack[sp++] = (byte) cur;
			outLen = 0;
			outPos = 0;
			while (sp > 0)
				out[outLen++] = stack[--sp];
			prevCode = code;
			// The width grows once the table fills the current width; for example, at 512 entries
			// codes go from 9 to 10 bits.
			if (tableSize == (1 << codeSize) && codeSize < maxBits) {
				realign();
				codeSize++;
			}
			return true;
		}
		return false;
	}

	private void addEntry(int prev, byte c) {
		if (tableSize < (1 << maxBits)) {
			prefix[tableSize] = prev;
			suffix[tableSize] = c;
			tableSize++;
		}
	}

	@Override
	public int read() throws IOException {
		if (outPos >= outLen && !fill())
			return -1;
		return out[outPos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = 0;
		while (n < len) {
			if (outPos >= outLen && !fill())
				break;
			final int count = Math.min(len - n, outLen - outPos);
			System.arraycopy(out, outPos, b, off + n, count);
			outPos += count;
			n += count;
		}
		// This returns -1 only when nothing was copied, as the end-of-stream contract of
		// InputStream requires.
		return n == 0 ? -1 : n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() >= 0)
			skipped++;
		return skipped;
	}

	@Override
	public int available() {
		return outLen - outPos;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

}
