#!/usr/bin/env bash
# Unzips every downloaded AAR into target/aars/<name>/ and every class (AAR classes.jar and plain jars)
# into target/classes, and patches the AAR resources that Debian's aapt 1 rejects.
set -euo pipefail
target="$1"
rm -rf "$target/aars" "$target/classes"
mkdir -p "$target/aars" "$target/classes"
for f in "$target"/downloads/*; do
  name=$(basename "$f")
  case "$name" in
    *.aar)
      dir="$target/aars/${name%.aar}"
      mkdir -p "$dir"
      unzip -qo "$f" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true; done
      if [ -d "$dir/res" ]; then
        find "$dir/res" -name 'values*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
      ;;
    *.jar)
      unzip -qo "$f" -d "$target/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'META-INF/versions/*' 'module-info.class' 2>/dev/null || true ;;
  esac
done
