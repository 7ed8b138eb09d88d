#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, builds the lesson
# database asset from src/main/sql/data.sql, and runs aapt to make R.java and target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/../.."
t=target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$t/aar/$name"
	unzip -q -o "$aar" -d "$dir"
	# androidx.test's monitor is needed by Robolectric only
	case "$name" in monitor-*) classes="$t/test-classes" ;; *) classes="$t/classes" ;; esac
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
	if [ -d "$dir/res" ]; then
		# aapt (v1) does not read aapt2's short <id name="x"/> form
		{ grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
		res_args+=(-S "$dir/res")
	fi
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

cp -r src/main/assets/. "$t/assets/"
bash src/main/sql/make-db.sh "$t/assets/data.jpg"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res_args[@]}" \
	-A "$t/assets" \
	-J "$t/generated-sources/r" \
	--extra-packages "$extra" \
	-F "$t/app.ap_"
