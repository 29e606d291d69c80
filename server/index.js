// The app's backend: parse-server on PostgreSQL, reseeded from seed/ at every start.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = 1337;
const SERVER_URL = `http://127.0.0.1:${PORT}/parse`;
const APP_ID = 'YOUR_PARSE_APPLICATION_ID';
const CLIENT_KEY = 'YOUR_PARSE_CLIENT_KEY';
const MASTER_KEY = 'bpp-local-master-key';
const READY_FILE = path.join(__dirname, 'data', 'ready');

const readable = { find: { '*': true }, get: { '*': true }, count: { '*': true },
  create: {}, update: {}, delete: {}, addField: {}, protectedFields: { '*': [] } };
const classes = {
  drill: { drillname: 'String', drilltype: 'String', locked: 'Boolean', purpose: 'String', setup: 'String',
    coach: 'String', instruction: 'Array', image_new: 'File', video_new: 'File' },
  drillType: { code: 'String', name: 'String', productId: 'String' },
  playbook: { name: 'String', playtype: 'String', subject: 'String', locked: 'Boolean', setupdesc: 'String',
    setup: 'Array', executiondesc: 'String', execution: 'Array', d1_new: 'File', d2_new: 'File' },
  practicePlan: { name: 'String', rank: 'Number' },
  practiceGroup: { name: 'String', rank: 'Number', waterBreakMinutes: 'Number', isWrapUp: 'Boolean',
    practicePlan: { type: 'Pointer', targetClass: 'practicePlan' } },
  practicePlanDetails: { minutes: 'Number', locked: 'Boolean',
    practiceGroup: { type: 'Pointer', targetClass: 'practiceGroup' }, drill: { type: 'Pointer', targetClass: 'drill' } },
  wrapUpSection: { name: 'String', minutes: 'Number' },
};
const definitions = Object.entries(classes).map(([className, fields]) => ({
  className,
  fields: Object.fromEntries(Object.entries(fields).map(([k, v]) => [k, typeof v === 'string' ? { type: v } : v])),
  classLevelPermissions: readable,
}));

async function api(method, route, body, contentType = 'application/json', retries = 2) {
  let res;
  try {
    res = await fetch(SERVER_URL + route, {
      method,
      headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': contentType },
      body: body === undefined ? undefined : (contentType === 'application/json' ? JSON.stringify(body) : body),
    });
  } catch (e) {
    // A kept-alive connection that the server has just closed fails before any answer: send again.
    if (retries > 0) return api(method, route, body, contentType, retries - 1);
    throw e;
  }
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

async function upload(file, type) {
  const { name } = await api('POST', `/files/${file}`, fs.readFileSync(path.join(__dirname, 'seed', file)), type);
  return { __type: 'File', name };
}

async function create(className, fields) {
  const { objectId } = await api('POST', `/classes/${className}`, fields);
  return { __type: 'Pointer', className, objectId };
}

async function seed() {
  const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed', 'data.json'), 'utf8'));
  for (const className of Object.keys(classes)) {
    await api('DELETE', `/purge/${className}`);
  }
  const image = await upload('setup.png', 'image/png');
  const diagram = await upload('diagram.png', 'image/png');
  const video = await upload('drill.mp4', 'video/mp4');

  for (const type of data.drillType) await create('drillType', type);
  const drills = {};
  for (const drill of data.drill) {
    drills[drill.drillname] = await create('drill', { ...drill, image_new: image, video_new: video });
  }
  for (const play of data.playbook) {
    const diagrams = Object.fromEntries(play.execution.map((step, i) => [`d${i + 1}_new`, diagram]));
    await create('playbook', { ...play, ...diagrams });
  }
  for (const { groups = [], ...plan } of data.practicePlan) {
    const planPointer = await create('practicePlan', plan);
    for (const { details = [], ...group } of groups) {
      const groupPointer = await create('practiceGroup', { ...group, practicePlan: planPointer });
      for (const detail of details) {
        await create('practicePlanDetails', { minutes: detail.minutes, locked: detail.locked,
          practiceGroup: groupPointer, drill: drills[detail.drill] });
      }
    }
  }
  for (const section of data.wrapUpSection) await create('wrapUpSection', section);
  await api('PUT', '/config', { params: data.config });
}

async function main() {
  fs.rmSync(READY_FILE, { force: true });
  fs.mkdirSync(path.dirname(READY_FILE), { recursive: true });
  await ParseServer.startApp({
    databaseURI: process.env.DATABASE_URI || 'postgres://bpp:bpp@127.0.0.1:5432/bpp',
    appId: APP_ID,
    clientKey: CLIENT_KEY,
    masterKey: MASTER_KEY,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: SERVER_URL,
    mountPath: '/parse',
    host: '127.0.0.1',
    port: PORT,
    filesAdapter: new FSFilesAdapter(),
    schema: { definitions },
  });
  await seed();
  fs.writeFileSync(READY_FILE, new Date().toISOString());
  console.log('backend ready: seeded');
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
