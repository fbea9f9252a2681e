package lib.common.widget;

/**
 * The other version's name for com.milevia.widget.XMViewUtil (localeString, setText): text in
 * traditional characters while the translation mode is on. That mode is the one the joined
 * ReadTranslationWidget switches.
 */
public class XMViewUtil extends com.milevia.widget.XMViewUtil {
}
