#!/usr/bin/env bash
# Starts the app's backend: PostgreSQL (cluster 15 main), its role and database, then parse-server
# in the background; returns once the server has been seeded.
set -euo pipefail
cd "$(dirname "$0")"

if ! pg_lsclusters -h | awk '$1 == 15 && $2 == "main"' | grep -q online; then
    pg_ctlcluster 15 main start
fi
psql_postgres() { su postgres -c "psql -v ON_ERROR_STOP=1 -tAc \"$1\""; }
if [ "$(psql_postgres "SELECT 1 FROM pg_roles WHERE rolname = 'bpp'")" != "1" ]; then
    psql_postgres "CREATE ROLE bpp LOGIN PASSWORD 'bpp'"
fi
if [ "$(psql_postgres "SELECT 1 FROM pg_database WHERE datname = 'bpp'")" != "1" ]; then
    psql_postgres "CREATE DATABASE bpp OWNER bpp"
fi

[ -d node_modules ] || npm ci --no-audit --no-fund
bash ./stop.sh
mkdir -p data
rm -f data/ready
nohup node index.js > data/server.log 2>&1 &
echo $! > data/server.pid

for _ in $(seq 1 120); do
    [ -f data/ready ] && { echo "backend ready on http://127.0.0.1:1337/parse/"; exit 0; }
    kill -0 "$(cat data/server.pid)" 2>/dev/null || break
    sleep 0.5
done
cat data/server.log >&2
echo "backend failed to start" >&2
exit 1
