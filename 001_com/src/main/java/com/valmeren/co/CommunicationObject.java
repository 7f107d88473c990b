package com.valmeren.co;

import com.garrarix.b3.dom.Element;

/**
 * A communication object: a part of a busdoc (a constructor, a DataSet, the content info).
 */
public interface CommunicationObject extends Element {
}
