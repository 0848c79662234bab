/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the message a share sends (a picture
 * or a web page, with its title, description and thumbnail).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
  public interface IMediaObject {
  }

  public IMediaObject mediaObject;
  public String title;
  public String description;
  public byte[] thumbData;

  public WXMediaMessage(IMediaObject mediaObject) {
    this.mediaObject = mediaObject;
  }
}
