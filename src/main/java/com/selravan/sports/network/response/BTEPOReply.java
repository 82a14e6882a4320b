package com.selravan.sports.network.response;

/**
 * The watch's answer to an EPO update (cmd "eporeply"); it carries no fields.
 */
public class BTEPOReply {
}
