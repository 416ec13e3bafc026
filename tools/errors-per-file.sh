#!/bin/sh
# Compiles the whole tree (profile "whole": no file kept out) and prints the javac errors per file,
# most first, then the total. The full log is left in target/whole.log.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
mvn -B -Pwhole compile > target/whole.log 2>&1
grep -E '^\[ERROR\] /.*\.java:\[' target/whole.log | sed -E 's/^\[ERROR\] (.*\.java):\[.*/\1/' | sed "s|$(pwd)/||" \
  | sort | uniq -c | sort -rn
echo "total: $(grep -cE '^\[ERROR\] /.*\.java:\[' target/whole.log) errors"
