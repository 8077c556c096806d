// Stand-in for the showcase tour library's highlight shape (the library is not served by the registry).
package tour.guide.showcase;

public enum ShowcaseShape {
    CIRCLE,
    ROUNDED_RECTANGLE
}
