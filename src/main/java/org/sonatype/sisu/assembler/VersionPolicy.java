package org.sonatype.sisu.assembler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version adjustment policy: increments the segments of a semantic version, up to three numeric segments and an
 * optional qualifier, and turns the qualifier SNAPSHOT into the build time. Other versions stay as they are.
 */
public class VersionPolicy
{
    /**
     * Groups: up to three numeric segments, then a qualifier after a dot or hyphen.
     */
    private static final Pattern SEMANTIC = Pattern.compile( "(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[.-](.+))?" );

    int major;

    int minor;

    int micro;

    public String adjust( final String version )
    {
        final Matcher matcher = SEMANTIC.matcher( version );
        if ( !matcher.matches() )
        {
            return version;
        }
        // Once a segment is raised, lower ones restart at zero plus their increment, so 1.2.3 with
        // minor=1 gives 1.3.0; absent segments count as zero, so 2 gives 2.0.0.
        final int[] increments = { major, minor, micro };
        final StringBuilder adjusted = new StringBuilder();
        boolean raised = false;
        for ( int i = 0; i < increments.length; i++ )
        {
            final String segment = matcher.group( i + 1 );
            adjusted.append( i == 0 ? "" : "." ).append(
                ( raised || segment == null ? 0 : Integer.parseInt( segment ) ) + increments[i] );
            raised |= increments[i] > 0;
        }
        final String qualifier = matcher.group( 4 );
        if ( qualifier != null )
        {
            // The qualifier always follows a dot, so 1.2-beta gives 1.2.0.beta; SNAPSHOT becomes
            // the time to the minute in the default time zone.
            adjusted.append( '.' ).append( "SNAPSHOT".equals( qualifier )
                            ? new SimpleDateFormat( "yyyyMMddHHmm" ).format( new Date() ) : qualifier );
        }
        return adjusted.toString();
    }
}
