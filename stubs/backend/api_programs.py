"""Backend stand-in: programs: detail, episodes, downloads, archive, daily schedule."""
