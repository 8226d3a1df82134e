#!/usr/bin/env bash
# Creates the audit database (monitor) and the Archive database (monitor_archive) on the local
# PostgreSQL and loads db/schema.sql into both. Re-running resets them.
set -e
cd "$(dirname "$0")"
for db in monitor monitor_archive; do
  psql -h 127.0.0.1 -U postgres -tc "SELECT 1 FROM pg_database WHERE datname='$db'" | grep -q 1 \
    || psql -h 127.0.0.1 -U postgres -c "CREATE DATABASE $db"
  psql -h 127.0.0.1 -U postgres -d "$db" -q -v ON_ERROR_STOP=1 -f schema.sql
done
