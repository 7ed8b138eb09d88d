#!/bin/sh
# Builds the lesson database (the asset data.jpg, a SQLite file) from data.sql.
# Usage: make-db.sh OUT_FILE    (needs the sqlite3 command: Debian package sqlite3)
set -e
out="${1:?usage: make-db.sh OUT_FILE}"
mkdir -p "$(dirname "$out")"
rm -f "$out"
sqlite3 -bail "$out" < "$(dirname "$0")/data.sql"
