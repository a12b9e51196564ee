#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AndroidX/Material AARs onto the class path
# and compiles the resources with Debian's aapt into target/app.ap_ (loaded by Robolectric) and the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/classes $T/aar $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
res=() pkgs=
while IFS= read -r a; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  case $a in */androidx/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi; done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs="${pkgs:+$pkgs:}$pkg"
  if [ -d "$d/res" ] && [ "$out" = $T/classes ]; then
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$d/res" -name '*.xml' \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
done < <(find $T/aars -name '*.aar' | sort)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$pkgs"
