"""Backend stand-in: quizzes, surveys, feedback and packages."""
