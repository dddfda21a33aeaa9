"""Backend stand-in: the older API (/wp-json)."""
