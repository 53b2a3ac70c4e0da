/*
 * Build-time step, run by Maven before the tests compile:
 *   java src/build/PinResources.java <project dir> <target dir> <framework-res.apk>
 *
 * Packages src/main/AndroidManifest.xml, src/main/res and src/main/assets with aapt into
 * <target>/resources.ap_, the apk that Robolectric loads, with every resource that res/ defines
 * at its number in the committed R.java. aapt v1 keeps type 0x01 for attr while R.java puts
 * array there, so each type is pinned one higher and the packaged tables and XML files are then
 * rewritten one lower, attr moving to the last type. The build fails when a defined name is
 * missing from R.java or ends up with another number.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds the path of the R class below a java source root; the same relative path is read from the
 * committed sources and from the folder that aapt writes into.
 */
public class PinResources {

	private static final String PACKAGE_PATH = "com/quavomex/android/isocketsmartplugs/R.java";
	/**
	 * Adds one to the type byte (bits 16 to 23) of a resource id, so 0x7f020003 becomes
	 * 0x7f030003.
	 */
	private static final int TYPE_STEP = 0x10000;

	/** Number of types in the packaged table; attr (0x01) becomes this one. */
	private static int typeCount;

	/**
	 * The steps must run in order: the committed ids are read, each defined name is pinned one
	 * type higher, aapt packages the copy, its ids are checked, and the apk is rewritten one type
	 * lower. The arguments are the project dir, the target dir and the framework apk.
	 */
	public static void main(String[] args) throws Exception {
		Path project = Path.of(args[0]);
		Path target = Path.of(args[1]);
		String framework = args[2];
		Path main = project.resolve("src/main");

		Map<String, Map<String, Integer>> committed = readR(main.resolve("java").resolve(PACKAGE_PATH));
		Map<String, List<String>> defined = definedResources(main.resolve("res"));

		// A copy of res with values/public.xml pinning each defined name one type higher.
		Path pinned = target.resolve("pinned-res");
		// The copy is cleared first so that a file removed from res since the last run does not
		// stay in the pinned copy.
		deleteTree(pinned);
		copyTree(main.resolve("res"), pinned);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		List<String> errors = new ArrayList<String>();
		for (Map.Entry<String, List<String>> type : defined.entrySet()) {
			for (String name : type.getValue()) {
				// An empty map for a type that R.java lacks turns each of its names into a
				// reported error instead of a NullPointerException.
				Integer id = committed.getOrDefault(type.getKey(), Map.of()).get(name);
				if (id == null) {
					errors.add(type.getKey() + "/" + name + " is not in R.java");
					continue;
				}
				pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type.getKey(), name, id + TYPE_STEP));
			}
		}
		// Stops before aapt runs, and lists every missing name at once.
		fail(errors);
		Files.createDirectories(pinned.resolve("values"));
		// Replaces any values/public.xml that copyTree brought over from res.
		Files.writeString(pinned.resolve("values/public.xml"), pub.append("</resources>\n").toString());

		Path gen = target.resolve("aapt-gen");
		// Cleared so that a stale R.java from an earlier run cannot be read as aapt's output.
		deleteTree(gen);
		Files.createDirectories(gen);
		Path raw = target.resolve("aapt.ap_");
		// -m writes R.java under package folders inside -J, -I adds the framework's resources, -F
		// names the apk and -f overwrites it; inheritIO sends aapt's messages to the build log.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-m",
				"-M", main.resolve("AndroidManifest.xml").toString(), "-S", pinned.toString(),
				"-A", main.resolve("assets").toString(), "-I", framework,
				"-F", raw.toString(), "-J", gen.toString()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IllegalStateException("aapt failed");
		}

		// aapt's own R only serves the comparison; the committed R.java is the one compiled.
		Map<String, Map<String, Integer>> packaged = readR(gen.resolve(PACKAGE_PATH));
		for (Map.Entry<String, List<String>> type : defined.entrySet()) {
			for (String name : type.getValue()) {
				Integer got = packaged.getOrDefault(type.getKey(), Map.of()).get(name);
				// Cannot be null here, because the first loop already failed on any name that is
				// missing from R.java.
				int want = committed.get(type.getKey()).get(name);
				// For example, 0x7f030003 from aapt becomes 0x7f020003 and must equal the
				// committed id.
				if (got == null || got - TYPE_STEP != want) {
					errors.add(String.format("%s/%s: R.java 0x%08x, packaged %s", type.getKey(), name, want,
							got == null ? "nothing" : String.format("0x%08x", got - TYPE_STEP)));
				}
			}
		}
		// The list is still empty when this loop starts, since the earlier fail passed.
		fail(errors);

		rewriteApk(raw, target.resolve("resources.ap_"));
	}

	/**
	 * Does nothing on an empty list; otherwise it throws with one indented line per error.
	 */
	private static void fail(List<String> errors) {
		if (!errors.isEmpty()) {
			throw new IllegalStateException("Resources do not match R.java:\n  " + String.join("\n  ", errors));
		}
	}

	/** type -> name -> id, as an R.java declares them. */
	private static Map<String, Map<String, Integer>> readR(Path file) throws IOException {
		Map<String, Map<String, Integer>> r = new TreeMap<String, Map<String, Integer>>();
		Map<String, Integer> current = null;
		// Only nested classes match, so the outer R class opens no map; field lines that come
		// before the first nested class are ignored because current is still null.
		Pattern type = Pattern.compile("static final class (\\w+)");
		// Needs a hex literal and a space after int, so int[] arrays and decimal index fields are
		// skipped.
		Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*0x([0-9a-fA-F]+);");
		for (String line : Files.readAllLines(file)) {
			Matcher t = type.matcher(line);
			Matcher f = field.matcher(line);
			if (t.find()) {
				current = new TreeMap<String, Integer>();
				r.put(t.group(1), current);
			} else if (f.find() && current != null) {
				// Parsed as a long and then cast, so an id of 0x80000000 or above wraps to a
				// negative int instead of throwing.
				current.put(f.group(1), (int) Long.parseLong(f.group(2), 16));
			}
		}
		return r;
	}

	/** type -> names that the res folder defines. */
	private static Map<String, List<String>> definedResources(Path res) throws Exception {
		Map<String, List<String>> defined = new TreeMap<String, List<String>>();
		List<Path> dirs;
		try (Stream<Path> s = Files.list(res)) {
			// Folders and files are sorted so that names are listed in the same order on every
			// run.
			dirs = s.sorted().toList();
		}
		for (Path dir : dirs) {
			// The text before the first hyphen gives the type: "drawable-hdpi" gives "drawable"
			// and "values-fi" gives "values".
			String dirType = dir.getFileName().toString().split("-")[0];
			List<Path> files;
			try (Stream<Path> s = Files.list(dir)) {
				files = s.sorted().toList();
			}
			for (Path file : files) {
				String fileName = file.getFileName().toString();
				if (!dirType.equals("values")) {
					// Outside values, a file defines one name, cut at its first dot: "icon.9.png"
					// gives "icon".
					add(defined, dirType, fileName.substring(0, fileName.indexOf('.')));
					continue;
				}
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						Element e = (Element) n;
						String tag = e.getTagName();
						// An item tag takes its type attribute, "string-array" and "integer-array"
						// become "array", and any other tag is its own type, such as "string".
						String type = tag.equals("item") ? e.getAttribute("type") : tag.endsWith("array") ? "array" : tag;
						add(defined, type, e.getAttribute("name"));
					}
				}
			}
		}
		return defined;
	}

	/**
	 * A name that several folders define is listed once for each of them.
	 */
	private static void add(Map<String, List<String>> defined, String type, String name) {
		defined.computeIfAbsent(type, k -> new ArrayList<String>()).add(name);
	}

	private static void rewriteApk(Path in, Path out) throws IOException {
		try (ZipFile zip = new ZipFile(in.toFile()); ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
			// The table must be rewritten before any XML file, because that rewrite sets
			// typeCount, which lowerType reads.
			byte[] arsc = read(zip, zip.getEntry("resources.arsc"));
			ByteBuffer table = ByteBuffer.wrap(arsc).order(ByteOrder.LITTLE_ENDIAN);
			rewriteTable(table);
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				// The wrapped buffer shares the arsc array, so this entry is written with the
				// table already rewritten.
				byte[] data = entry.getName().equals("resources.arsc") ? arsc : read(zip, entry);
				// Only binary XML, whose first chunk type is 0x0003 in little-endian order, is
				// rewritten; plain text XML is copied unchanged.
				if (entry.getName().endsWith(".xml") && data.length > 8 && data[0] == 3 && data[1] == 0) {
					rewriteXml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
				}
				ZipEntry copy = new ZipEntry(entry.getName());
				copy.setMethod(entry.getMethod());
				// ZipOutputStream needs size and CRC ahead of the data for STORED entries; for
				// deflated entries the stream computes them.
				if (entry.getMethod() == ZipEntry.STORED) {
					CRC32 crc = new CRC32();
					crc.update(data);
					copy.setSize(data.length);
					copy.setCompressedSize(data.length);
					copy.setCrc(crc.getValue());
				}
				zout.putNextEntry(copy);
				zout.write(data);
				zout.closeEntry();
			}
		}
	}

	private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
		try (InputStream in = zip.getInputStream(entry)) {
			return in.readAllBytes();
		}
	}

	/** Moves a type id one lower, attr (0x01) to the last type. */
	private static int lowerType(int type) {
		// With 8 types, type 2 becomes 1, and attr (1) becomes 8, matching the rotated type-name
		// pool.
		return type == 1 ? typeCount : type - 1;
	}

	/** Moves a resource id of this package one type lower. */
	private static int lowerId(int id) {
		// Only this package's ids (0x7f) move; framework ids (0x01) and 0 are returned unchanged.
		if ((id >>> 24) != 0x7f) {
			return id;
		}
		// Replaces bits 16 to 23 only: 0x7f030005 becomes 0x7f020005, and 0x7f010000 becomes
		// 0x7f080000 when there are 8 types.
		return (id & 0xff00ffff) | (lowerType((id >> 16) & 0xff) << 16);
	}

	/** Lowers a Res_value at offset when it is a reference or attribute of this package. */
	private static void lowerValue(ByteBuffer b, int offset) {
		// A Res_value holds size (u16), res0 (u8), dataType (u8) and data (u32); types 1, 2, 7 and
		// 8 are reference, attribute and their dynamic forms.
		int dataType = b.get(offset + 3) & 0xff;
		if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
			b.putInt(offset + 4, lowerId(b.getInt(offset + 4)));
		}
	}

	private static void rewriteTable(ByteBuffer b) {
		// Every chunk starts with type (u16), headerSize (u16) and size (u32); the table's
		// headerSize leads to its first child chunk.
		int pos = b.getShort(2) & 0xffff;
		while (pos < b.limit()) {
			int type = b.getShort(pos) & 0xffff;
			int size = b.getInt(pos + 4);
			if (type == 0x0200) {
				rewritePackage(b, pos, size);
			}
			pos += size;
		}
	}

	private static void rewritePackage(ByteBuffer b, int pkg, int pkgSize) {
		// Type names: index i names type i + 1. Rotating the offsets puts attr last.
		int pool = pkg + b.getInt(pkg + 268);
		// stringCount of the type-name pool, which is one name per type.
		typeCount = b.getInt(pool + 8);
		int offsets = pool + (b.getShort(pool + 2) & 0xffff);
		int first = b.getInt(offsets);
		// Rotates the offsets left by one: [attr, drawable, layout] becomes [drawable, layout,
		// attr].
		for (int i = 0; i < typeCount - 1; i++) {
			b.putInt(offsets + 4 * i, b.getInt(offsets + 4 * (i + 1)));
		}
		b.putInt(offsets + 4 * (typeCount - 1), first);

		int pos = pkg + (b.getShort(pkg + 2) & 0xffff);
		while (pos < pkg + pkgSize) {
			int type = b.getShort(pos) & 0xffff;
			int size = b.getInt(pos + 4);
			// 0x0202 is a type spec and 0x0201 a type chunk; both keep the type id at byte 8.
			if (type == 0x0202 || type == 0x0201) {
				b.put(pos + 8, (byte) lowerType(b.get(pos + 8) & 0xff));
			}
			if (type == 0x0201) {
				// entryCount is at +12 and entriesStart at +16; the offset array follows the chunk
				// header.
				int count = b.getInt(pos + 12);
				int entries = pos + b.getInt(pos + 16);
				int index = pos + (b.getShort(pos + 2) & 0xffff);
				for (int i = 0; i < count; i++) {
					int off = b.getInt(index + 4 * i);
					// -1 marks an id that has no entry in this configuration.
					if (off == -1) {
						continue;
					}
					int entry = entries + off;
					int entrySize = b.getShort(entry) & 0xffff;
					// Flag 0x0001 marks a map entry: the parent id is at +8 and the count at +12,
					// and each 12-byte map holds a name id followed by a Res_value.
					if ((b.getShort(entry + 2) & 0x0001) != 0) {
						b.putInt(entry + 8, lowerId(b.getInt(entry + 8)));
						int maps = b.getInt(entry + 12);
						for (int m = 0; m < maps; m++) {
							int map = entry + entrySize + 12 * m;
							b.putInt(map, lowerId(b.getInt(map)));
							lowerValue(b, map + 4);
						}
					} else {
						// A plain entry's Res_value follows right after its header.
						lowerValue(b, entry + entrySize);
					}
				}
			}
			pos += size;
		}
	}

	private static void rewriteXml(ByteBuffer b) {
		int pos = b.getShort(2) & 0xffff;
		while (pos < b.limit()) {
			int type = b.getShort(pos) & 0xffff;
			int header = b.getShort(pos + 2) & 0xffff;
			int size = b.getInt(pos + 4);
			// 0x0180 is the resource map, an array of attribute ids; 0x0102 starts an element;
			// 0x0104 is CDATA.
			if (type == 0x0180) {
				for (int i = pos + header; i < pos + size; i += 4) {
					b.putInt(i, lowerId(b.getInt(i)));
				}
			} else if (type == 0x0102) {
				int ext = pos + header;
				// attributeStart, attributeSize and attributeCount sit at +8, +10 and +12 of the
				// element extension; each attribute's Res_value starts at byte 12 of it.
				int start = b.getShort(ext + 8) & 0xffff;
				int attrSize = b.getShort(ext + 10) & 0xffff;
				int count = b.getShort(ext + 12) & 0xffff;
				for (int i = 0; i < count; i++) {
					lowerValue(b, ext + start + attrSize * i + 12);
				}
			} else if (type == 0x0104) {
				// In a CDATA node, the Res_value follows its 4-byte data field.
				lowerValue(b, pos + header + 4);
			}
			pos += size;
		}
	}

	/**
	 * Files.walk yields a folder before its contents, so each target folder exists before its
	 * files are copied; the root maps onto to itself.
	 */
	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path dest = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(dest);
				} else {
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> s = Files.walk(dir)) {
			// Reverse order puts each path ahead of its parent, so folders are already empty when
			// they are deleted.
			for (Path p : s.sorted((x, y) -> y.compareTo(x)).toList()) {
				Files.delete(p);
			}
		}
	}
}
