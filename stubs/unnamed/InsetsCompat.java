package unnamed;

// Stand-in for androidx.core's WindowInsetsCompat, which the insets implementations belong to.
public class InsetsCompat {
}
