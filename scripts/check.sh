#!/bin/bash
# Developer check: compiles every Java source (app, stubs/sdk, generated R) with javac into a
# throw-away folder, against the libraries and the classes (Kotlin ones included) of the last Maven build.
# Usage: scripts/check.sh [grep pattern for the files whose errors to show]
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
CP=$(tr ':' '\n' < target/cp.txt | grep '\.jar$' | tr '\n' ':')target/deps-classes:target/classes
OUT=$(mktemp -d)
find src/main/java stubs/sdk/src/main/java target/generated-sources/r -name '*.java' 2>/dev/null > $OUT/files
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d $OUT/classes -cp "$CP" @$OUT/files > $OUT/log 2>&1
echo "errors: $(grep -c ': error:' $OUT/log)"
grep ': error:' $OUT/log | sed 's/:[0-9]*: error:.*//' | sort | uniq -c | sort -rn | sed -n "/${1:-.}/p" | head -80
if [ -n "$1" ]; then grep -A3 ': error:' $OUT/log | awk -v p="$1" '/: error:/{show=($0 ~ p)} show' ; fi
rm -rf $OUT
