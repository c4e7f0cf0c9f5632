#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that Maven copied into $1/aars, puts their classes
# on the class path ($1/classes) and runs Debian's aapt over the app's res and the AARs' res, which writes
# the R classes of the app and of every library package ($1/generated-sources/r) and the resources apk
# that Robolectric reads ($1/resources.ap_).
set -euo pipefail
B=$1
cd "$(dirname "$0")"
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r"
res=() packages=()
for a in "$B"/aars/*.aar; do
	d="$B/aar/$(basename "$a" .aar)"
	if [ ! -d "$d" ]; then
		unzip -qo "$a" -d "$d"
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$j" ] && { unzip -qqo "$j" -d "$B/classes" -x 'META-INF/*' || [ $? = 11 ]; }
		done
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res[@]}" -J "$B/generated-sources/r" -F "$B/resources.ap_"
