"""Backend stand-in: registration, profile, history, notifications, contact, news."""
