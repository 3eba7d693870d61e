#!/bin/bash
# Stops what server/start.sh started.
cd "$(dirname "$0")"
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null
rm -f parse-server.pid
[ -f data/PG_VERSION ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D data -m fast -w stop >/dev/null
true
