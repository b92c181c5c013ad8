package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * STAND-IN for the maker's dictionary compiler, which can't be had. It writes the PRC files that
 * the app's engine reads, from the plain-text sources in stubs/data:
 * the English-Russian pair (enru.txt, ruen.txt), the sound parts (sound-en.txt, sound-ru.txt: the
 * words that have sound) and the morphology parts (morph-en.txt, morph-ru.txt: form TAB base TAB
 * form name). Usage: java stubs.DictionaryBuilder [sourceDir] [outDir].
 */
public class DictionaryBuilder {

    /** Trees: 0 headword, 1 shared prefix + 1, 2 article layout, then the article parts. */
    private static final int T_HEADWORD = 3, T_PHONETIC = 4, T_POS = 5, T_TRANSLATION = 6, T_EXAMPLE = 7,
            T_LABEL = 8, T_LINK = 9, T_PAIR_LINK = 10, TREES = 11;
    private static final int QA_STEP = 8;

    /** The engine's sort order (sldCompare): characters compared without regard to case. */
    static final Comparator<String> ORDER = new Comparator<String>() {
        public int compare(String a, String b) {
            for (int i = 0; ; i++) {
                char c1 = i < a.length() ? Character.toLowerCase(a.charAt(i)) : 0;
                char c2 = i < b.length() ? Character.toLowerCase(b.charAt(i)) : 0;
                if (c1 != c2) {
                    return c1 - c2;
                }
                if (c1 == 0) {
                    return 0;
                }
            }
        }
    };

    public static void main(String[] args) throws IOException {
        File src = new File(args.length > 0 ? args[0] : "stubs/data");
        File out = new File(args.length > 1 ? args[1] : "target/data");
        for (File f : build(src, out)) {
            System.out.println(f.getName() + " " + f.length());
        }
    }

    /** Writes every part into out and returns the files. */
    public static List<File> build(File src, File out) throws IOException {
        out.mkdirs();
        Source en = new Source(new File(src, "enru.txt"));
        Source ru = new Source(new File(src, "ruen.txt"));
        List<File> files = new ArrayList<File>();
        files.add(write(out, en.id, dictionary(en, ru)));
        files.add(write(out, ru.id, dictionary(ru, en)));
        // sound ids are unique across both parts, as the app's sound cache keys files by id
        List<String> enSound = lines(new File(src, "sound-en.txt"));
        files.add(write(out, "snen", sound(en, enSound, "snen", 0)));
        files.add(write(out, "snru", sound(ru, lines(new File(src, "sound-ru.txt")), "snru", enSound.size())));
        files.add(write(out, "mren", morphology(en, new File(src, "morph-en.txt"), "mren")));
        files.add(write(out, "mrru", morphology(ru, new File(src, "morph-ru.txt"), "mrru")));
        return files;
    }

    private static File write(File dir, String id, byte[] data) throws IOException {
        File f = new File(dir, id + ".prc");
        FileOutputStream o = new FileOutputStream(f);
        o.write(data);
        o.close();
        return f;
    }

    // ------------------------------------------------------------------ sources

    /** One dictionary source: "@key value" lines, then "head | phonetic | pos | translation | example | see | pair". */
    static class Source {
        final Map<String, String> keys = new HashMap<String, String>();
        final List<String[]> entries = new ArrayList<String[]>();
        final List<String> info = new ArrayList<String>();
        final String id;

        Source(File file) throws IOException {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                if (line.startsWith("@info ")) {
                    info.add(line.substring(6).replace("\\n", "\n"));
                } else if (line.startsWith("@")) {
                    int space = line.indexOf(' ');
                    keys.put(line.substring(1, space), line.substring(space + 1).trim());
                } else {
                    String[] fields = line.split("\\|", -1);
                    String[] entry = new String[7];
                    for (int i = 0; i < 7; i++) {
                        entry[i] = i < fields.length ? fields[i].trim() : "";
                    }
                    entries.add(entry);
                }
            }
            Collections.sort(entries, new Comparator<String[]>() {
                public int compare(String[] a, String[] b) {
                    return ORDER.compare(a[0], b[0]);
                }
            });
            id = keys.get("id");
        }

        /** The keys of a sound or morphology part: s's keys, overridden by "@part.key" lines. */
        Source(Source s, String part) {
            keys.putAll(s.keys);
            for (String k : s.keys.keySet()) {
                if (k.startsWith(part + ".")) {
                    keys.put(k.substring(part.length() + 1), s.keys.get(k));
                }
            }
            id = s.id;
        }

        int indexOf(String headword) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i)[0].equals(headword)) {
                    return i;
                }
            }
            throw new IllegalArgumentException("no headword " + headword + " in " + id);
        }
    }

    static int code(String four) {
        return four.charAt(0) << 24 | four.charAt(1) << 16 | four.charAt(2) << 8 | four.charAt(3);
    }

    // ------------------------------------------------------------------ dictionary

    private static byte[] dictionary(Source s, Source pair) throws IOException {
        int n = s.entries.size();
        // the bytes each tree encodes, to count its symbols
        List<List<byte[]>> texts = new ArrayList<List<byte[]>>();
        for (int t = 0; t < TREES; t++) {
            texts.add(new ArrayList<byte[]>());
        }
        byte[] previous = new byte[0];
        for (int i = 0; i < n; i++) {
            String[] e = s.entries.get(i);
            byte[] word = utf8(e[0]);
            int shared = 0;
            if (i % QA_STEP != 0) {
                while (shared < word.length && shared < previous.length && word[shared] == previous[shared]) {
                    shared++;
                }
                // never split a UTF-8 character
                while (shared > 0 && shared < word.length && (word[shared] & 0xC0) == 0x80) {
                    shared--;
                }
            }
            previous = word;
            texts.get(0).add(Arrays.copyOfRange(word, shared, word.length));
            texts.get(1).add(new byte[] {(byte) (shared + 1)});
            ByteArrayOutputStream layout = new ByteArrayOutputStream();
            layout.write(T_HEADWORD);
            int[] parts = {T_PHONETIC, T_POS, T_TRANSLATION, T_EXAMPLE};
            for (int p = 0; p < parts.length; p++) {
                if (!e[p + 1].isEmpty()) {
                    layout.write(parts[p]);
                    texts.get(parts[p]).add(utf8(e[p + 1]));
                }
            }
            if (!e[5].isEmpty()) {
                layout.write(T_LABEL);
                layout.write(T_LINK);
            }
            if (!e[6].isEmpty()) {
                layout.write(T_LABEL);
                layout.write(T_PAIR_LINK);
            }
            texts.get(2).add(layout.toByteArray());
        }
        Huffman[] codes = new Huffman[TREES];
        for (int t : new int[] {0, 1, 2, T_PHONETIC, T_POS, T_TRANSLATION, T_EXAMPLE}) {
            codes[t] = new Huffman(texts.get(t));
        }

        // the article stream, word after word; a QIDX entry every QA_STEP words
        BitWriter bits = new BitWriter();
        int[] starts = new int[n];
        for (int i = 0; i < n; i++) {
            String[] e = s.entries.get(i);
            starts[i] = bits.position();
            codes[1].encode(bits, texts.get(1).get(i));
            codes[0].encode(bits, texts.get(0).get(i));
            byte[] layout = texts.get(2).get(i);
            codes[2].encode(bits, layout);
            for (byte t : layout) {
                switch (t) {
                case T_PHONETIC: codes[t].encode(bits, utf8(e[1])); break;
                case T_POS: codes[t].encode(bits, utf8(e[2])); break;
                case T_TRANSLATION: codes[t].encode(bits, utf8(e[3])); break;
                case T_EXAMPLE: codes[t].encode(bits, utf8(e[4])); break;
                case T_LINK: bits.write(s.indexOf(e[5]), 16); break;
                case T_PAIR_LINK: bits.write(pair.indexOf(e[6]), 16); break;
                default: break;
                }
            }
        }

        int license = Integer.parseInt(s.keys.get("license"));
        int crc = Integer.parseInt(s.keys.get("crc"));
        int dictId = code(s.id);
        int hash = (crc ^ secureXor(dictId, license << 8)) & 0xFFFF;
        ByteArrayOutputStream qidx = new ByteArrayOutputStream();
        DataOutputStream q = new DataOutputStream(qidx);
        q.writeInt((n - 1) / QA_STEP);
        for (int i = QA_STEP; i < n; i += QA_STEP) {
            q.writeInt(i);
            q.writeInt(scramble(starts[i], hash));
            byte[] text = new byte[8];
            byte[] word = utf8(s.entries.get(i)[0]);
            int len = Math.min(7, word.length);
            while (len < word.length && (word[len] & 0xC0) == 0x80) {
                len--;
            }
            System.arraycopy(word, 0, text, 0, len);
            q.write(text);
        }

        Prc prc = new Prc();
        prc.add("HEAD", 0, header(s, n, TREES, dictId, code(pair.id), license, crc));
        prc.add("TREE", 0, tree(codes[0], 0, 0x000000, 0, "", ""));
        prc.add("TREE", 1, tree(codes[1], 0, 0x000000, 0, "", ""));
        prc.add("TREE", 2, tree(codes[2], 0, 0x000000, 0, "", ""));
        prc.add("TREE", T_HEADWORD, link(3, 0, 0x1A3C8C, STYLE_BOLD | STYLE_LARGE, "", " "));
        prc.add("TREE", T_PHONETIC, tree(codes[T_PHONETIC], 2, 0x555555, 0, "", "\n"));
        prc.add("TREE", T_POS, tree(codes[T_POS], 4, 0x2E7D32, STYLE_ITALIC, "", "\n"));
        prc.add("TREE", T_TRANSLATION, tree(codes[T_TRANSLATION], 1, 0x000000, 0, "", "\n"));
        prc.add("TREE", T_EXAMPLE, tree(codes[T_EXAMPLE], 0, 0x6D4C41, STYLE_ITALIC | STYLE_SMALL, "", "\n"));
        prc.add("TREE", T_LABEL, constant(utf8(s.keys.get("see") + " "), 4, 0x757575));
        prc.add("TREE", T_LINK, link(1, 0, 0x1565C0, STYLE_UNDERLINE, "", "\n"));
        prc.add("TREE", T_PAIR_LINK, link(2, 1, 0x6A1B9A, STYLE_UNDERLINE, "", "\n"));
        prc.add("ARRY", 0, bits.toByteArray());
        prc.add("QIDX", 0, qidx.toByteArray());
        for (int i = 0; i < 3; i++) {
            prc.add("UNIC", i, unicodeTable());
        }
        for (int i = 0; i < s.info.size(); i++) {
            prc.add("INFO", i, utf8(s.info.get(i)));
        }
        return prc.toByteArray();
    }

    /** The decoder's SecureXOR for an unregistered copy (sldDecoder.open, num = 0). */
    private static int secureXor(int dictId, int ld) {
        int num = 0;
        return (((dictId ^ ld) >> ((char) (0xffff & num)) % 0x11) ^ (dictId << ((char) (0xffff & num)) % 0x13)
                ^ ((char) (ld) % (((char) (num >> 16)) + 1)));
    }

    /** Inverse of the bit shuffle that sldDecoder.goTo undoes with the hash. */
    static int scramble(int shift, int hash) {
        int a = 0x12492492, b = 0x09249249, c = 0x24924924;
        return ((((shift & b) << 1) ^ (hash & a)) & a) | ((((shift & a) >> 1) ^ (hash & b)) & b) | (shift & c);
    }

    /** Byte-to-char tables for 8-bit text, which these UTF-8 dictionaries don't use: each byte stands for itself. */
    private static byte[] unicodeTable() {
        byte[] table = new byte[1024];
        for (int i = 0; i < 256; i++) {
            table[i * 4] = (byte) i;
        }
        return table;
    }

    // ------------------------------------------------------------------ sound and morphology

    private static List<String> lines(File list) throws IOException {
        List<String> words = new ArrayList<String>();
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                words.add(line.trim());
            }
        }
        return words;
    }

    private static byte[] sound(Source s, List<String> words, String id, int firstId) throws IOException {
        Collections.sort(words, ORDER);
        Prc prc = new Prc();
        Source head = new Source(s, "sound");
        prc.add("HEAD", 0, header(head, words.size(), 0, code(id), 0, 0, 0));
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            list.append(i > 0 ? "\n" : "").append(words.get(i)).append('\t').append(firstId + i);
        }
        prc.add("WORD", 0, utf8(list.toString()));
        for (int i = 0; i < words.size(); i++) {
            // a short tone whose pitch comes from the word
            int hz = 300 + Math.abs(words.get(i).hashCode() % 500);
            byte[] samples = new byte[2000];
            for (int k = 0; k < samples.length; k++) {
                samples[k] = (byte) (128 + 100 * Math.sin(2 * Math.PI * hz * k / 8000.0));
            }
            prc.add("SND ", firstId + i, samples);
        }
        return prc.toByteArray();
    }

    private static byte[] morphology(Source s, File forms, String id) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(forms.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                text.append(text.length() > 0 ? "\n" : "").append(line.trim());
            }
        }
        Prc prc = new Prc();
        prc.add("HEAD", 0, header(new Source(s, "morph"), text.toString().split("\n").length, 0, code(id), 0, 0, 0));
        prc.add("FORM", 0, utf8(text.toString()));
        return prc.toByteArray();
    }

    // ------------------------------------------------------------------ header and trees

    private static byte[] header(Source s, int words, int trees, int dictId, int pairId, int license, int crc) {
        byte[] h = new byte[608];
        putInt(h, 0, 610);
        putInt(h, 4, words);
        putInt(h, 8, code(s.keys.get("lang")));
        putInt(h, 12, code(s.keys.get("pairlang")));
        putInt(h, 16, pairId);
        putInt(h, 20, license);
        putInt(h, 24, crc);
        putInt(h, 28, dictId);
        h[43] = (byte) trees;
        putString(h, 44, 64, s.keys.get("author"));
        putString(h, 108, 64, s.keys.get("web"));
        putString(h, 172, 64, s.keys.get("title"));
        putString(h, 236, 32, s.keys.get("short"));
        putInt(h, 268, 255);
        putString(h, 276, 32, s.keys.get("thematic"));
        h[310] = 1;
        putString(h, 320, 64, s.keys.get("product"));
        putString(h, 384, 64, s.keys.get("pairname"));
        putString(h, 448, 32, s.keys.get("thisname"));
        putString(h, 480, 32, s.keys.get("pairlangname"));
        putString(h, 512, 32, s.keys.get("short"));
        return h;
    }

    private static final int STYLE_BOLD = 1, STYLE_ITALIC = 2, STYLE_UNDERLINE = 4, STYLE_LARGE = 8, STYLE_SMALL = 16;

    private static byte[] treeHeader(int leafs, int language, int linkType, int color, int style,
                                     String prefix, String postfix) {
        byte[] h = new byte[84];
        putInt(h, 0, 0x3FFF);
        // stored byte-swapped: sldTree swaps it back to 0x00RRGGBB
        h[4] = (byte) color;
        h[5] = (byte) (color >> 8);
        h[6] = (byte) (color >> 16);
        putInt(h, 8, leafs);
        h[12] = (byte) language;
        h[13] = 2;
        h[14] = (byte) linkType;
        h[15] = (byte) ((style & STYLE_BOLD) != 0 ? 1 : 0);
        h[16] = (byte) ((style & STYLE_ITALIC) != 0 ? 1 : 0);
        h[17] = (byte) ((style & STYLE_LARGE) != 0 ? 1 : (style & STYLE_SMALL) != 0 ? 2 : 0);
        h[18] = (byte) ((style & STYLE_UNDERLINE) != 0 ? 1 : 0);
        putString(h, 20, 32, prefix);
        putString(h, 52, 32, postfix);
        return h;
    }

    private static byte[] tree(Huffman code, int language, int color, int style,
                               String prefix, String postfix) {
        return concat(treeHeader(code.leafs, language, 0, color, style, prefix, postfix), code.table);
    }

    private static byte[] link(int linkType, int language, int color, int style, String prefix, String postfix) {
        return treeHeader(0, language, linkType, color, style, prefix, postfix);
    }

    private static byte[] constant(byte[] text, int language, int color) {
        return concat(treeHeader(1, language, 0, color, 0, "", ""), text);
    }

    /**
     * A Huffman code over single bytes with a terminating 0, laid out as sldDecoder.decodeTree reads
     * it: a node is a 2-byte entry (offset of its 0-branch, 0x8000 when the 1-branch is a leaf,
     * 0x4000 when the 0-branch is), then its 1-branch, then its 0-branch; a leaf is its bytes.
     */
    static class Huffman {
        final Map<Integer, String> codes = new HashMap<Integer, String>();
        final byte[] table;
        final int leafs;

        static class Node {
            int symbol = -1, weight;
            Node one, zero;
        }

        Huffman(List<byte[]> strings) {
            Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
            counts.put(0, strings.size());
            for (byte[] s : strings) {
                for (byte b : s) {
                    Integer c = counts.get(b & 0xFF);
                    counts.put(b & 0xFF, c == null ? 1 : c + 1);
                }
            }
            if (counts.size() < 2) {
                counts.put((int) ' ', 1);
            }
            PriorityQueue<Node> queue = new PriorityQueue<Node>(11, new Comparator<Node>() {
                public int compare(Node a, Node b) {
                    return a.weight != b.weight ? a.weight - b.weight : a.symbol - b.symbol;
                }
            });
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                Node leaf = new Node();
                leaf.symbol = e.getKey();
                leaf.weight = e.getValue();
                queue.add(leaf);
            }
            leafs = counts.size();
            while (queue.size() > 1) {
                Node node = new Node();
                node.one = queue.poll();
                node.zero = queue.poll();
                node.weight = node.one.weight + node.zero.weight;
                node.symbol = Math.min(node.one.symbol, node.zero.symbol) + 1000;
                queue.add(node);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            lay(queue.poll(), "", out);
            table = out.toByteArray();
        }

        private void lay(Node node, String path, ByteArrayOutputStream out) {
            if (node.one == null) {
                codes.put(node.symbol, path);
                out.write(node.symbol);
                return;
            }
            int entry = out.size();
            out.write(0);
            out.write(0);
            lay(node.one, path + "1", out);
            int zero = out.size();
            lay(node.zero, path + "0", out);
            byte[] sofar = out.toByteArray();
            int value = zero | (node.one.one == null ? 0x8000 : 0) | (node.zero.one == null ? 0x4000 : 0);
            sofar[entry] = (byte) (value >> 8);
            sofar[entry + 1] = (byte) value;
            out.reset();
            out.write(sofar, 0, sofar.length);
        }

        void encode(BitWriter bits, byte[] text) {
            for (byte b : text) {
                bits.write(codes.get(b & 0xFF));
            }
            bits.write(codes.get(0));
        }
    }

    static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, used;

        int position() {
            return out.size() * 8 + used;
        }

        void write(String code) {
            for (int i = 0; i < code.length(); i++) {
                bit(code.charAt(i) == '1');
            }
        }

        void write(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                bit(((value >> i) & 1) != 0);
            }
        }

        private void bit(boolean one) {
            current = (current << 1) | (one ? 1 : 0);
            if (++used == 8) {
                out.write(current);
                current = 0;
                used = 0;
            }
        }

        byte[] toByteArray() {
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            byte[] done = out.toByteArray();
            copy.write(done, 0, done.length);
            if (used > 0) {
                copy.write(current << (8 - used));
            }
            // room for the decoder's read-ahead
            copy.write(0);
            return copy.toByteArray();
        }
    }

    /** A PRC container: a 78-byte header ending in the record count, a record table, the data. */
    static class Prc {
        private final List<String> types = new ArrayList<String>();
        private final List<Integer> indexes = new ArrayList<Integer>();
        private final List<byte[]> data = new ArrayList<byte[]>();

        void add(String type, int index, byte[] bytes) {
            types.add(type);
            indexes.add(index);
            data.add(bytes);
        }

        byte[] toByteArray() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[76]);
            out.writeShort(types.size());
            int offset = 78 + 10 * types.size();
            for (int i = 0; i < types.size(); i++) {
                out.write(types.get(i).getBytes(StandardCharsets.ISO_8859_1));
                out.writeShort(indexes.get(i));
                out.writeInt(offset);
                offset += data.get(i).length;
            }
            for (byte[] d : data) {
                out.write(d);
            }
            return bytes.toByteArray();
        }
    }

    // ------------------------------------------------------------------ helpers

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void putInt(byte[] h, int at, int v) {
        h[at] = (byte) (v >> 24);
        h[at + 1] = (byte) (v >> 16);
        h[at + 2] = (byte) (v >> 8);
        h[at + 3] = (byte) v;
    }

    private static void putString(byte[] h, int at, int room, String s) {
        if (s == null) {
            return;
        }
        byte[] b = utf8(s);
        System.arraycopy(b, 0, h, at, Math.min(b.length, room - 1));
    }
}
