#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin has copied every AAR
# dependency into target/aar. For each AAR: unpack it, put its classes.jar contents into
# target/classes (so they are on the compile and test class paths), and note its res/ and, when its
# code reads its own R, its package. Then aapt makes R.java for the app and those packages in
# target/generated-sources/r, and the binary resources target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd target
S=() P=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qq -o "$aar" -d "$d"
  unzip -qq -o "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\$" >/dev/null; then P+=("$p"); fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J generated-sources/r -F resources.ap_
