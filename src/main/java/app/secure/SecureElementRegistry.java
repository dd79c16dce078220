/*
 * Declares a factory that registers secure-element detectors, collects secure elements, lists them
 * and names one as the default.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.detector.SecureElementDetector;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;
import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import java.util.List;

public interface SecureElementRegistry extends MobileKeysFactory {

  void registerDetector(SecureElementDetector detector);

  List<SecureElement> getSecureElements();

  void addSecureElement(SecureElement secureElement);

  SecureElement getDefaultSecureElement();

}
