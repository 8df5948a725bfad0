#!/usr/bin/env bash
# Links src/main/res and the manifest with Debian's aapt2 into target/app.apk, the resource apk
# Robolectric loads. Every id is pinned to the committed R.java (the only R class): the stable-ids
# file is made from it, and the build fails when a linked id differs from it or is not in it.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
R=src/main/java/com/ValdaRex/drbworld/R.java
OUT=target/res
rm -rf "$OUT" && mkdir -p "$OUT"
awk '/static final class/ { type = $5 }
     type != "styleable" && /static final int .* = 0x/ { sub(";", "", $7); print "com.ValdaRex.drbworld:" type "/" $5 " = " $7 }' "$R" > "$OUT/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$OUT/compiled.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --stable-ids "$OUT/stable-ids.txt" \
    --output-text-symbols "$OUT/R.txt" -o target/app.apk "$OUT/compiled.zip"
awk 'NR == FNR { id[$1] = $3; next }
     $1 == "int" && $2 != "styleable" {
       k = "com.ValdaRex.drbworld:" $2 "/" $3
       if (id[k] != $4) { print "resource id differs from R.java: " $2 "/" $3 " " $4 " (R.java: " id[k] ")"; bad = 1 }
     }
     END { exit bad }' "$OUT/stable-ids.txt" "$OUT/R.txt"
