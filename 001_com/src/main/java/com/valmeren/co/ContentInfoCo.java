package com.valmeren.co;

/**
 * The content info of a busdoc: <code>&lt;ContentInfo license="..."/&gt;</code>.
 */
public interface ContentInfoCo extends CommunicationObject {
}
