-- Prosody config for the chat server stand-in: the XMPP server the app logs in to (stubs/start.sh starts it).
-- The data folder comes from the environment (PROSODY_DATA, BUILD_DIR/prosody, kept between runs by stubs/start.sh),
-- which runs it in the foreground (prosody -F).

data_path = ENV_PROSODY_DATA
pidfile = "prosody.pid"
log = { info = ENV_PROSODY_DATA .. "/prosody.log" }
run_as_root = true
-- TLS (module "tls", which the app requires): the certificate and key that stubs/start.sh makes in PROSODY_TLS.
certificates = ENV_PROSODY_TLS

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
allow_registration = true
admins = { "root@localhost" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "register", "ping", "admin_adhoc" }
modules_disabled = { "offline", "s2s" }

VirtualHost "localhost"
