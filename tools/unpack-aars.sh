#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (Maven puts no AAR on a class path): the whole
# AAR into a folder of its own, for its resources, and its classes.jar into the
# class folder given.
set -euo pipefail
shopt -s nullglob
files=$1; unpacked=$2; classes=$3
mkdir -p "$unpacked" "$classes"
for aar in "$files"/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # aapt 1 reads neither <id> tags nor a format on an android: attribute: write them its way,
  for values in "$dir"/res/values*/*.xml; do
    sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$values"
  done
  # nor an id that a layout names before it is declared
  for layout in "$dir"/res/layout*/*.xml; do sed -i 's#"@id/#"@+id/#g' "$layout"; done
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
done
exit 0
