/*
 * Typed list response carrying S3ChapterContent items, one batch of chapters.
 */
package com.app.base.content.s3;

import com.app.base.vo.ListMsg;

public class S3BatchContent extends ListMsg<S3ChapterContent> {
}
