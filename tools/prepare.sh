#!/usr/bin/env bash
# Build step run by Maven (generate-sources):
#  1. copies src/main/java, less the files listed in not-yet-compiled.txt, to target/included-sources;
#  2. unpacks each AAR that Maven copied to target/aars: its classes reach target/classes (javac and
#     kotlinc read jars, not AARs) and its res/ is mended where Debian's aapt (v1) refuses it;
#  3. runs aapt over src/main/res and the libraries' res: R.java for the app, N.common and each
#     library package, and target/resources.ap_ for Robolectric (test_config.properties).
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk

# 1. sources
rm -rf "$target/included-sources"
mkdir -p "$target/included-sources"
(cd "$root/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$target/all-sources.txt"
grep -v '^\s*#' "$root/not-yet-compiled.txt" | sed '/^\s*$/d' > "$target/excluded-patterns.txt" || true
python3 - "$target/all-sources.txt" "$target/excluded-patterns.txt" > "$target/included-sources.txt" <<'PY'
import fnmatch, re, sys
files = open(sys.argv[1]).read().split()
pats = [p.strip() for p in open(sys.argv[2]) if p.strip()]
def rx(p):
    out = ''
    i = 0
    while i < len(p):
        if p.startswith('**/', i): out += '(?:.*/)?'; i += 3
        elif p.startswith('**', i): out += '.*'; i += 2
        elif p[i] == '*': out += '[^/]*'; i += 1
        else: out += re.escape(p[i]); i += 1
    return re.compile(out + '$')
rxs = [rx(p) for p in pats]
for f in files:
    if not any(r.match(f) for r in rxs):
        print(f)
PY
(cd "$root/src/main/java" && tar cf - -T "$target/included-sources.txt") | (cd "$target/included-sources" && tar xf -)

# 2. libraries
mkdir -p "$target/classes" "$target/aar"
packages="net.evvotec.anymeeting.common:net.evvotec.logger"
libres=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    rm -f "$target/classes/.aar-$name"
    if [ -d "$dir/res" ]; then
      # aapt v1: no format on a redeclared android: attribute, and a forward @id is written @+id.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g; s/<attr format="[^"]*"( name="android:)/<attr\1/g; s/<id name=/<item type="id" name=/g' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ ! -f "$target/classes/.aar-$name" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]; fi
    done
    touch "$target/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    libres+=(-S "$dir/res")
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

# 3. resources
# aapt v1 knows no navigation resource type: the graphs are linked as xml resources (NavInflater
# reads them the same way) and R gets a navigation class naming the same ids.
rm -rf "$target/res"
cp -r "$root/src/main/res" "$target/res"
navs=""
if [ -d "$target/res/navigation" ]; then
  mkdir -p "$target/res/xml"
  for f in "$target"/res/navigation/*.xml; do navs="$navs $(basename "$f" .xml)"; mv "$f" "$target/res/xml/"; done
  rmdir "$target/res/navigation"
  find "$target/res" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +
fi
# a forward @id in the app's layouts, menus and graphs is written @+id, as for the libraries
find "$target/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -exec sed -i 's/"@id\//"@+id\//g' {} +
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$target/res" "${libres[@]}" \
  --extra-packages "$packages" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
python3 - "$target/generated-sources/r/net/serverdata/newmeeting/R.java" $navs <<'PY'
import re, sys
path, names = sys.argv[1], sys.argv[2:]
src = open(path).read()
xml = re.search(r'public static final class xml \{(.*?)\n    \}', src, re.S)
if names and xml:
    ids = dict(re.findall(r'public static final int (\w+)=(0x[0-9a-f]+);', xml.group(1)))
    cls = '    public static final class navigation {\n' + ''.join(
        '        public static final int %s=%s;\n' % (n, ids[n]) for n in names if n in ids) + '    }\n'
    src = src.replace('    public static final class xml {', cls + '    public static final class xml {', 1)
    open(path, 'w').write(src)
PY
mkdir -p "$root/src/main/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=net.serverdata.newmeeting
PROPS
