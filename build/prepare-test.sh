#!/usr/bin/env bash
# Robolectric's own dependency androidx.test:monitor is an AAR: its classes go on the test classpath.
set -euo pipefail
T=$1
mkdir -p "$T/test-aar-classes"
for aar in "$T"/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > "$T/test-aar-classes.jar.tmp"
  unzip -q -o "$T/test-aar-classes.jar.tmp" -d "$T/test-aar-classes"
  rm "$T/test-aar-classes.jar.tmp"
done
